/*
 * Runs a server licence check for a licence type and context, then acts on the answer: it hands
 * control back through the listener, shows a message, or starts a grant action (web or native URL,
 * token refresh, location lookup, paywall). Some grant actions call the check again, so the check,
 * grant actions and response handlers loop through shared fields: the listener, Android context,
 * last licence, pending token and external parameters. licenceCheck or processGrantAction must run
 * first, since they set the listener and context that every later step uses. Network and login
 * callbacks are moved to the UI thread before they touch the listener.
 */
package com.albelix.utils;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.network.GetTokenForProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenceCheckManager {

    /**
     * Reset to 0 by both entry points and raised by each callLicenceCheckApi call, which stops
     * once it reaches 4. One entry can therefore send at most four requests, e.g. first check,
     * then a recheck after a token refresh, then one after a location lookup, then one more.
     */
    private  int licenceCheckApiCount = 0;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static LicenceCheckManager instance = null;
    private String licenseType;
    private String licenceContext;
    /**
     * Last response from the server, or the one given to processGrantAction.
     * displayGrantActionAlert and continueLicencedAction read it.
     */
    private LicenceResponse licence;
    public LicenceListener grantActionListner;
    private Context context;
    /**
     * Set by getTokenFromSL and sent once as context "token" in the next check. Both response
     * handlers set it back to null.
     */
    public String licenceRequestedToken;
    public static String LICENCE_CHECK_ACTION = "LICENCE_CHECK_ACTION";
    /**
     * Holds the subscriptions made by listenNativeActionSubscriber. They add up until
     * unSubscribeLicence clears them.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Its keys are copied into the request's context object. GET_LOCATION adds latitude and
     * longitude here, so they stay in later checks until licenceCheck replaces the object.
     */
    public JSONObject externalContextParams = new JSONObject();


    public LicenceCheckManager() {
    }

    public static LicenceCheckManager getInstance() {
        if (instance == null) {
            instance = new LicenceCheckManager();
        }
        return instance;
    }

    /**
     * UI-side callbacks. The manager calls showLoader(true) before each request and
     * showLoader(false) when the response arrives.
     */
    public interface LicenceListener<E> {
        void showLoader(boolean loader);

        void showUserMessage(String title, String message);

        void onGrantAction(String url);
        void onLicenceCancel();
        void onGrantActionSuccess(LicenceResponse licence);

        void openPayWall(String url);

    }

    /**
     * Resets the try counter and stores the inputs. It drops any login subscription left from an
     * earlier grant action, then sends the first check. context must be a BaseActivity, because
     * both response handlers cast it for event logging.
     */
    public void licenceCheck(Context context, String licenceType, String licenceContext, JSONObject externalParams, LicenceListener grantActionListner) {
        licenceCheckApiCount = 0;
        this.grantActionListner = grantActionListner;
        this.licenceContext = licenceContext;
        this.licenseType = licenceType;
        this.context = context;
        externalContextParams = externalParams;
        unSubscribeLicence();
        callLicenceCheckApi();
    }


    /**
     * Runs the grant action of a licence already in hand, without a request first. It passes
     * false, so a successful login reports onGrantActionSuccess(null) instead of checking again.
     * licenseType and licenceContext keep the values of the last licenceCheck, and any check
     * started from here uses them.
     */
    public void processGrantAction(Context context, LicenceResponse licence, LicenceListener grantActionListner){
        licenceCheckApiCount = 0;
        this.grantActionListner = grantActionListner;
        this.licence = licence;
        this.context = context;
        proccessGrantAction(licence, false);
    }

    /**
     * Builds and sends one check request. The body holds the licence type, the channel, the
     * identity (member id, optional installation id, optional external identity) and a context
     * object. It returns without showing the loader when the try limit is reached or there is no
     * current user.
     */
    public void callLicenceCheckApi() {
        if (licenceCheckApiCount >= 4) { //Total number of tries possible to execute any action.
            return;
        }

        // Counted before the user lookup, so an attempt with no user still uses up one of the four
        // tries.
        licenceCheckApiCount += 1;

        AppUser user = AppUser.getMFUserForCurrentAccount();

        if (user == null) {
            return;
        }
        grantActionListner.showLoader(true);
        MFLicenseCheckRequest licenseCheckAPI = new MFLicenseCheckRequest(new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, final Object response) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        licenceRequestedToken = null;
                        grantActionListner.showLoader(false);
                        if (response != null) {
                            licence = (LicenceResponse) response;
                            // Not granted, with no URL and grant type NONE: only a message is
                            // shown. Not granted otherwise: the grant action runs and rechecks
                            // after login. Granted with haveSuccessAction: the grant action still
                            // runs. Granted without it: control returns through
                            // onGrantActionSuccess.
                            if (!licence.isGranted()) {
                                if (licence.getGrantActionUrl() == null && licence.getGrantType() == LicenceResponse.GrantActionType.NONE) {
                                    displayGrantActionAlert();
                                } else {
                                    proccessGrantAction(licence);
                                }

                            } else {
                                if (licence.haveSuccessAction) {
                                    proccessGrantAction(licence);
                                } else {
                                    continueLicencedAction();
                                }
                            }
                        }
                        // The success event is logged for every successful response, after the
                        // handling above.
                        KinesisEventLog event = new KinesisEventLog();
                        event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_LICENCE_REQUEST_SUCCESS.getValue());
                        event.setModule(((BaseActivity) context).getModule());
                        event.addHeaderParam("sourceId", null);
                        event.setSLApiDetails(request, true);
                        event.addBodyParam("contextId", licenceContext);
                        event.addBodyParam("granted", licence.isGranted());
                        event.addBodyParam("licenseType", licenseType);
                        event.save();
                        event.submit();
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, final MFResponseError response) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        grantActionListner.showLoader(false);
                        licenceRequestedToken = null;
                        // An IllegalArgumentException from the listener is swallowed, so the
                        // failure event below is still logged.
                        try {
                            grantActionListner.showUserMessage(response.getTitle(), response.getDescription());
                        } catch (IllegalArgumentException iae) {

                        }
                        KinesisEventLog event = new KinesisEventLog();
                        event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_LICENCE_REQUEST_FAILED.getValue());
                        event.addHeaderParam("sourceId", null);
                        event.addBodyParam("contextId", licenceContext);
                        event.addBodyParam("licenseType", licenseType);
                        event.setApiError(response);
                        event.setSLApiDetails(request, false);
                        event.setModule(((BaseActivity) context).getModule());
                        event.save();
                        event.submit();
                    }
                });
            }
        });
        licenseCheckAPI.addBodyParam("licence", licenseType);
        licenseCheckAPI.addBodyParam("channel", "Android");

        JSONObject identity = new JSONObject();
        // This local JSONObject hides the context field inside this method. The callbacks above
        // use the field, not this object.
        JSONObject context = new JSONObject();
        try {
            identity.put("userId", user.getMemberId());
            if (Config.getSLAppInstallationId() != null) {
                identity.put("appInstallationId", Config.getSLAppInstallationId());
            }

            licenseCheckAPI.addBodyParam("identity", identity);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            AppUser externalUser = AppUser.getFirstExternalUserForCurrentAccount();
            if(externalUser != null){
                // The external identity is added only when the first external user for the account
                // has provider type "ES".
                if(externalUser.getProviderType().equals("ES")){
                    JSONObject externalIdentity = new JSONObject();
                    externalIdentity.put("token", externalUser.getToken());
                    externalIdentity.put("providerId", externalUser.getProviderId());
                    externalIdentity.put("externalId", externalUser.getMemberId());
                    identity.put("externalIdentity", externalIdentity);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if(externalContextParams != null) {
                Iterator<String> keysItr = externalContextParams.keys();
                while(keysItr.hasNext()) {
                    String key = keysItr.next();
                    // The catch is per key, so one value that cannot be read or put does not stop
                    // the others from being copied.
                    try {
                        Object value = externalContextParams.get(key);
                        context.put(key, value);
                    }catch (JSONException e){}
                }
            }
            // id, accountId and clubId are put after the external parameters, so they replace keys
            // of the same name. For example, externalParams {"id":"x"} is sent with id equal to
            // licenceContext.
            if(licenceRequestedToken != null){
                context.put("token", licenceRequestedToken);
            }
            context.put("id", licenceContext);
            context.put("accountId", user.getAccountId());
            context.put("clubId", String.valueOf(Config.getInstance().getDefaultClubId()));
            // Lists the provider ids of all stored external users, whatever their provider type.
            ArrayList<AppUser> externalUsers = AppUser.getAllExternalUsers();
            JSONArray allProviders = new JSONArray();
            for (AppUser appUser : externalUsers) {
                allProviders.put(appUser.getProviderId());
            }
            context.put("credentialsExistForProviders", allProviders);
            licenseCheckAPI.addBodyParam("context", context);
        } catch (Exception e) {

        }
        licenseCheckAPI.fire();
    }

    /**
     * Short form used by the response handler: a successful login triggers a new check.
     */
    public void proccessGrantAction(final LicenceResponse licence) {
        proccessGrantAction(licence, true);
    }

    public void proccessGrantAction(final LicenceResponse licence, boolean retryLicenceCheckOnSuccess){
        switch (licence.getGrantType()) {
            case NATIVE:
            case WEB:
                // The "[session_id]" placeholder is replaced by a new random UUID, which is also
                // stored in Config.eligibilityGrantSessionId. grantActionUrl itself is rewritten,
                // so a second call on the same licence finds no placeholder and keeps the same id.
                if((licence.getGrantType() == LicenceResponse.GrantActionType.WEB || licence.getGrantType() == LicenceResponse.GrantActionType.NATIVE) && licence.getGrantActionUrl() != null && licence.getGrantActionUrl().contains("[session_id]")){
                    String id = UUID.randomUUID().toString();
                    Config.getInstance().eligibilityGrantSessionId = id;
                    licence.grantActionUrl = licence.grantActionUrl.replace("[session_id]", id);
                }

                // Clears all WebView cookies before the listener opens the grant URL.
                CookieManager.getInstance().removeAllCookies(null);
                // The outcome comes back through loggedInSuccessfully: true rechecks or reports
                // success, and false calls onLicenceCancel.
                listenNativeActionSubscriber(retryLicenceCheckOnSuccess);
                System.out.println(licence.getGrantActionUrl());
                System.out.println("===============");
                grantActionListner.onGrantAction(licence.getGrantActionUrl());
                break;
            // Needs a stored user for the licence's providerId. Without one nothing follows: no
            // token request and no new check.
            case UPDATE_TOKEN:
                AppUser user = null;
                if(licence.providerId != null){
                    user = AppUser.getUserByProviderId(licence.providerId);
                }

                if (user != null) {
                    getTokenFromSL(user);
                }

                break;
            // The loader stays on until the response to the recheck started in the location
            // callback. If the location callback throws, the recheck is skipped.
            case GET_LOCATION:
                grantActionListner.showLoader(true);
                SingleShotLocationProvider.getInstance().requestSingleUpdate(context, new SingleShotLocationProvider.GeoLocationCallback() {
                    @Override
                    public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                        Log.d("Location", "my location is " + location.toString());
                        try {
                            externalContextParams.put("latitude", location.latitude);
                            externalContextParams.put("longitude", location.longitude);
                            callLicenceCheckApi();
                        } catch (Exception e) {

                        }
                    }
                });

                break;
            // The paywall URL goes to the listener. No recheck follows from here.
            case OPEN_PAYWALL:
                grantActionListner.openPayWall(licence.getGrantActionUrl());
                break;
            // Other grant types, such as NONE, do nothing.
            default:
                break;
        }
    }

    /**
     * Drops the login subscription, hides the loader and shows the licence's message, if it has
     * one.
     */
    public void displayGrantActionAlert() {

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unSubscribeLicence();
                grantActionListner.showLoader(false);
                if (licence != null && licence.hasMessageToPresent()) {
                    try {
                        grantActionListner.showUserMessage(licence.getMsgTitle(), licence.getMsgBody());
                    } catch (IllegalArgumentException iae) {

                    }
                }
            }
        });
    }

    public void unSubscribeLicence(){
        compositeDisposable.clear();
    }

    /**
     * Drops the login subscription before the listener gets the granted licence.
     */
    public void continueLicencedAction(){
        unSubscribeLicence();
        grantActionListner.onGrantActionSuccess(licence);
    }

    /**
     * Subscribes to Config.loggedInSuccessfully on an AsyncTask background thread and handles each
     * emitted value on the UI thread. retryLicenceCheckOnSuccess picks between a recheck and
     * onGrantActionSuccess(null).
     */
    public void listenNativeActionSubscriber(final boolean retryLicenceCheckOnSuccess) {
        android.os.AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Disposable d = Config.getInstance().loggedInSuccessfully
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e("RX", "Throwable " + throwable.getMessage());
                            }
                        })
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(final Boolean done) throws Exception {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(done){
                                            if (retryLicenceCheckOnSuccess) {
                                                callLicenceCheckApi();
                                            } else {
                                                grantActionListner.onGrantActionSuccess(null);
                                            }
                                        }else{
                                            grantActionListner.onLicenceCancel();
                                        }
                                    }
                                });
                            }
                        });

                // Stored so that unSubscribeLicence, and with it the next licenceCheck, can
                // dispose of it.
                compositeDisposable.add(d);
            }
        });

    }

    /**
     * Asks for a fresh token for the provider with the stored user name and password. A non-empty
     * token is kept for the next check. An empty one with forceLogout set logs that provider out
     * first, if its user is still stored.
     */
    private void getTokenFromSL(final AppUser user) {
        grantActionListner.showLoader(true);
        GetTokenForProvider getTokenForProvider = new GetTokenForProvider(new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object response) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        grantActionListner.showLoader(false);
                        GetTokenForProvider data = (GetTokenForProvider) response;
                        String token = data.token;
                        if (token != null && token.length() > 0) {
                            licenceRequestedToken = token;
                        }else{
                            if(data.forceLogout){
                                if(AppUser.getUserByProviderId(user.getProviderId()) != null){
                                    forceLogout(user.getProviderId());
                                }

                            }
                        }
                        // Runs on every success, so the force-logout path starts one check here
                        // and another after logout. The try counter limits both.
                        callLicenceCheckApi();
                    }
                });

            }

            // On error the user is shown the message and no new check is made.
            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        grantActionListner.showLoader(false);
                        grantActionListner.showUserMessage(error.getTitle(), error.getDescription());
                    }
                });

            }
        });
        getTokenForProvider.addBodyParam("providerId", user.getProviderId());
        getTokenForProvider.addBodyParam("username", user.getUserName());
        getTokenForProvider.addBodyParam("password", user.getPassword());
        getTokenForProvider.fire();
    }

    /**
     * Passes a listener, so LogoutManager logs no forced-logout event. The completion flag is
     * ignored: the provider's user is removed and the check runs again in both cases.
     */
    private void forceLogout(String providerId){
        LogoutManager.logout(providerId, new LogoutManager.Listener() {
            @Override
            public void onLogoutCompletionHandler(Boolean completed, MFResponseError error) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUser.removeUserByProvider(providerId);

                        callLicenceCheckApi();
                    }
                });
            }
        });
    }
}
