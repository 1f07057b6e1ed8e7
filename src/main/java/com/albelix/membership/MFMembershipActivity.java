/*
 * Shows a membership card screen. On creation it runs a licence check, and once access is granted
 * it posts a partner profile request and renders the returned card: name, member number, status,
 * card type, a barcode or QR image, the banner and the user photo. When a response carries a
 * nonzero refresh interval, each success, and some errors, schedule another load on freqHandler
 * after that many seconds. isLoading keeps two requests from running at once. Screen brightness is
 * set to 255 on resume and restart and restored on pause and destroy, but only when the app may
 * write system settings. Error code 1013 with a stored user logs out, calls
 * AppUser.removeUserByProvider and runs a new licence check.
 */
package com.albelix.membership;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.membership.model.Membercard;
import com.albelix.modal.AppUser;
import com.albelix.module.MembershipCardModule;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.LicenceResponse;
import com.albelix.utils.LogoutManager;
import com.albelix.utils.ServerLogRequest;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/** An activity representing a single Membership Card. */
public class MFMembershipActivity extends BaseActivity {
    RelativeLayout membershipFrame;
    FlashMessage flashMessage;
    /**
     * Delays the rendering of each successful response by 100 ms. onDestroy clears its pending
     * callbacks.
     */
    private Handler mHandler = new Handler();

    private AppUser user;
    /**
     * Holds the scheduled refresh loads. onDestroy removes them, so no reload fires once the
     * activity is gone.
     */
    private Handler freqHandler = new Handler();
    Timer freqTimer;
    /**
     * True while a profile request is in flight. loadDataFRomServer returns early while it is set,
     * and both response callbacks clear it.
     */
    Boolean isLoading = false;
    /**
     * System brightness captured before this screen changed it, with 0 meaning not captured.
     * setBrightness reads it only while it is 0, and onPause restores it and resets it to 0 so the
     * next resume captures a fresh value.
     */
    int brightness = 0;
    /**
     * Limits the write-settings prompt to one showing per activity instance.
     */
    Boolean permissionShown = false;
    /**
     * Refresh interval in seconds, taken from the last response that carried a nonzero value. A
     * later response with 0 does not reset it, and 0 here means no polling.
     */
    long updateApiFrequency = 0;
    int width;

    @Override
    public void onCreate(Bundle savedInstanceState){
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_membership_activity);
        flashMessage = findViewById(R.id.flash_message);
        membershipFrame = findViewById(R.id.legend_membership_frame);

        ActionBarUtils.setActionBar(this,true);
        // The action bar title is the module's name.
        this.getActiveActionBar().setTitle(this.getModule().getName());
        this.updateActionBar();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
         width = metrics.widthPixels;

        // The card is loaded only after the licence check grants access, through
        // onGrantActionSuccess calling loadDataFRomServer.
        callLicenceCheckApi();

    }

    /**
     * Fills the card views after overriding the card's banner and code type with the module's
     * settings, each only when non-empty. With a null card it only hides the progress wheel and
     * flash message, so the views keep whatever they showed before.
     */
    private void renderView(Membercard card) {
        hideProgressWheel(true);
        flashMessage.hide(true);
        this.membershipFrame.bringToFront();

        if (card != null) {
            // A module-level banner takes precedence over the banner from the server response.
            String bannerImage = this.getMembershipCardModule().getBannerImage();
            if (bannerImage != null && bannerImage.length() > 0){
                card.setBannerImage(bannerImage);
            }
            String codeDisplayType = this.getMembershipCardModule().getCodeDisplayType();
            if (codeDisplayType != null && codeDisplayType.length() > 0){
                card.setCardReadType(codeDisplayType);
                // valueOf throws for a name that is not a BarCodeType constant, so any unknown
                // display type falls back to BARCODE39. cardReadType keeps the raw string either
                // way.
                try {
                    card.setCodetype(Membercard.BarCodeType.valueOf(codeDisplayType));
                }catch (Exception e) {
                    card.setCodetype(Membercard.BarCodeType.BARCODE39);
                }

            }

            ImageView bannerImageView = findViewById(R.id.legend_membership_banner);
            ImageView barcodeImage = findViewById(R.id.legend_barcode);
            ImageView userImage = findViewById(R.id.user_image);

            TextView barcode = findViewById(R.id.legend_barcode_number);
            TextView fullname = findViewById(R.id.legend_membership_username);
            TextView membershipCode = findViewById(R.id.legend_membership_number);
            TextView membershipType = findViewById(R.id.legend_membership_type);
            TextView membershipStatus = findViewById(R.id.legend_membership_status);

            // Each optional text view is hidden when its value is empty, so the layout closes up
            // around it. Only cardName is also checked for null.
            if (card.fullName().isEmpty()) {
                fullname.setVisibility(View.GONE);
            } else {
                fullname.setVisibility(View.VISIBLE);
                fullname.setText(card.fullName());
            }

            if (card.memberNo().isEmpty()) {
                membershipCode.setVisibility(View.GONE);
            } else {
                membershipCode.setVisibility(View.VISIBLE);
                membershipCode.setText(card.memberNo());
            }

            // QR codes show no number text under the image, while linear barcodes show the barcode
            // value.
            if (card.getCodetype()== Membercard.BarCodeType.QRCODE) {
                barcode.setText("");
            }else {
                barcode.setText(card.barcode());
            }
            if (card.statusText().isEmpty()) {
                membershipStatus.setVisibility(View.GONE);
            } else {
                membershipStatus.setVisibility(View.VISIBLE);
                membershipStatus.setText(card.statusText());
            }

            if (card.cardName() == null || card.cardName().isEmpty()) {
                membershipType.setVisibility(View.GONE);
            } else {
                membershipType.setVisibility(View.VISIBLE);
                membershipType.setText(card.cardName());
            }

            // screenWidth and viewSpwidth are the two sizes passed to card.barCode. QR codes use
            // 200sp for both, while linear barcodes use the full screen width minus 50sp and 50sp.
            // Example at a text scale of 3: on a 1080px screen a barcode gets 930 and 150, and a
            // QR code gets 600 and 600.
            int screenWidth     ;
            int viewSpwidth ;

            if(card.getCodetype()== Membercard.BarCodeType.QRCODE) {
                screenWidth =  spToPx(200,this) ;
            }else {
                screenWidth =  getScreenWidth()-spToPx(50,this) ;
            }

            if(card.getCodetype()== Membercard.BarCodeType.QRCODE) {
                viewSpwidth =  spToPx(200,this) ;
            }else {
                viewSpwidth =  spToPx(50,this) ;
            }
            // Equal side margins centre the image. In the example above that gives 75px per side
            // for a barcode and 240px per side for a QR code, with a 30px top margin.
            int leftAndRightMargin = (getScreenWidth()-screenWidth)/2;
            int bottomMargin = spToPx(10 ,this) ;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(leftAndRightMargin, bottomMargin, leftAndRightMargin, 0);
            barcodeImage.setLayoutParams(params);

            // A null bitmap leaves the image view's previous content in place.
            Bitmap mBit = card.barCode(screenWidth,viewSpwidth) ;

            if (mBit != null) {
                barcodeImage.setImageBitmap(mBit);
            }
            // Glide does not accept loads bound to an activity that is finishing or destroyed, so
            // the banner load is skipped in that case.
            if (!isFinishing() && !isDestroyed()) {
                Glide
                        .with(this)
                        .asBitmap()
                        .load(card.bannerImgUrl())
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (bannerImageView != null){
                                    bannerImageView.setImageBitmap(resource);
                                }
                            }
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            }


            String imagUrl = card.getUserImage();
            if (imagUrl == null || imagUrl.length() <= 0) {
                userImage.setVisibility(View.GONE);
            } else {
                if (!isFinishing() && !isDestroyed()) {
                    // This load uses the application context, so it is not tied to this activity's
                    // lifecycle. The image is circle-cropped, with the circle drawable as its
                    // placeholder.
                    Glide.with(this.getApplicationContext())
                            .load(imagUrl).placeholder(R.drawable.circle)
                            .apply(RequestOptions.circleCropTransform())
                            .into(userImage);
                    userImage.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Reads the whole display's width in pixels from the system resources rather than from this
     * window.
     */
    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
   /**
    * Converts using the current text scale and truncates toward zero. For example, with a scale of
    * 3, 50sp becomes 150px.
    */
   public int spToPx(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,sp, context.getResources().getDisplayMetrics());
    }
    /**
     * Asks LicenceCheckManager to check "module.open" for this module, passing the provider and
     * session ids. The listener routes the outcome: a grant loads the card, a cancel closes the
     * activity, and a grant action opens a deep link flagged as coming from a licence check. The
     * retry button and forceLogout also call this method.
     */
    public void callLicenceCheckApi() {
        JSONObject objectParams = new JSONObject();
        // Each put has its own try, so a failure on one still lets the other parameter be added.
        try {
            objectParams.put("providerId", getMembershipCardModule().getProviderIdAsString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            objectParams.put("sessionId", Config.getInstance().getSessionGUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
       String sourceId = String.valueOf(module.getId());
        LicenceCheckManager.getInstance().licenceCheck(this, "module.open", sourceId, objectParams, new LicenceCheckManager.LicenceListener() {
            @Override
            public void onGrantActionSuccess(LicenceResponse response) {
                hideProgressWheel(true);
                loadDataFRomServer();
            }

            @Override
            public void onLicenceCancel() {
                finish();
            }

            @Override
            public void showUserMessage(String title, String message) {
                showDialog(title, message);
            }

            @Override
            public void onGrantAction(String action) {
                DeepLinkInfo deepLinkInfo = new DeepLinkInfo(action);
                deepLinkInfo.isLicenceCheck = true;
                openAppLink(deepLinkInfo, sourceInfo);
            }

            @Override
            public void showLoader(boolean isLoader) {
                if (isLoader) {
                    showProgressWheel();
                } else {
                    hideProgressWheel(true);
                }
            }

            // Paywall requests are not handled on this screen.
            @Override
            public void openPayWall(String payWallId) {

            }
        });
    }

    /**
     * Posts a partner profile request unless one is already in flight or the activity is
     * destroyed. Both callbacks switch to the UI thread before touching views or state. The
     * request object passed back to them carries the parsed card and the refresh interval.
     */
    private void loadDataFRomServer(){

        try{
            if(isLoading || isDestroyed()){
                return;
            }
            isLoading = true;

            MFPartnerProfileRequest request = new MFPartnerProfileRequest(this.getModule().getProviderIdAsString(),Config.getInstance().getDefaultClubId(), new SLApiClient.ResultListener<MFPartnerProfileRequest>(){
                @Override
                public void onSuccessResponse(SLApiClient request, MFPartnerProfileRequest response) {
                    MFMembershipActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success, rendering runs 100 ms later. It updates the interval
                            // only when the response carried one, logs a success event, and if the
                            // interval is nonzero schedules the next load. For example, an
                            // interval of 30 reloads after 30000 ms.
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    // The request argument is the MFPartnerProfileRequest itself,
                                    // because its success handler passes itself as both request
                                    // and response.
                                    if(((MFPartnerProfileRequest) request).updateApiFrequency != 0){
                                        updateApiFrequency = ((MFPartnerProfileRequest) request).updateApiFrequency;
                                    }
                                    MFMembershipActivity.this.renderView(response.membercard);
                                    hideProgressWheel(true);
                                    isLoading = false;
                                    KinesisEventLog logger = MFMembershipActivity.this.getEventLogger();
                                    logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_MEMBER_CARD_SUCCESS.getValue());
                                    logger.addHeaderParam("sourceId",null);
                                    logger.setSLApiDetails(request,true);
                                    logger.save();
                                    logger.submit();
                                    if(updateApiFrequency != 0){
                                        MFMembershipActivity.this.runOnUiThread(new Runnable(){
                                            @Override
                                            public void run() {
                                                freqHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadDataFRomServer();
                                                    }
                                                },updateApiFrequency*1000);

                                            }
                                        });
                                    }
                                }
                            }, 100);
                        }
                    });
                }

                @Override
                public void onErrorResponse(SLApiClient request, MFResponseError error) {
                    MFMembershipActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressWheel(true);
                            // Error code 1013 with a stored user forces a logout, which ends in a
                            // new licence check.
                            if (error.getCode()==1013 && MFMembershipActivity.this.getStoredUser()!=null) {
                                forceLogout();
                            } else {
                                AppUser user = getStoredUser();
                                // The error message appears only when a stored user has no
                                // metadata yet, meaning no profile has been merged into it. With
                                // no stored user, or with cached metadata, nothing is shown and
                                // polling continues if an interval is set.
                                if(user != null && user.getMetaData() == null){
                                    MFMembershipActivity.this.flashMessage.setTitleText(error.getTitle());
                                    MFMembershipActivity.this.flashMessage.setSubTitleText(error.getDescription());
                                    MFMembershipActivity.this.flashMessage.hideButton();
                                    // Code 1008 gets no retry button, only the title and
                                    // description.
                                    if(error.getCode() != 1008){
                                        MFMembershipActivity.this.flashMessage.setReTryButtonText(getString(R.string.re_try));
                                        MFMembershipActivity.this.flashMessage.showButtonIcon();
                                        // Retry runs the licence check again, which reloads the
                                        // card when access is granted.
                                        MFMembershipActivity.this.flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener(){
                                            @Override
                                            public void onClicked(FlashMessage msg){
                                                try{
                                                    flashMessage.hide(true);
                                                    callLicenceCheckApi();
                                                }catch(Exception e){}
                                                flashMessage.hide(true);
                                            }
                                        });
                                    }
                                    MFMembershipActivity.this.flashMessage.present();
                                }else if(updateApiFrequency != 0){
                                    MFMembershipActivity.this.runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            freqHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadDataFRomServer();
                                                }
                                            },updateApiFrequency*1000);
                                        }
                                    });
                                }
                            }
                            // Cleared after every branch, including the logout path, so the reload
                            // that follows a logout is not blocked.
                            isLoading = false;
                            KinesisEventLog logger = MFMembershipActivity.this.getEventLogger();
                            logger.setApiError(error);
                            logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_MEMBER_CARD_FAILURE.getValue());
                            logger.addHeaderParam("sourceId",null);
                            logger.setSLApiDetails(request,false);
                            logger.save();
                            logger.submit();
                        }
                    });
                }
            });

            // The stored user's credentials go into the body when a user exists. willSendRequest
            // adds providerId and clubId as well, from the same module and club values.
            AppUser user = getStoredUser() ;
            if(user != null ){
                request.addBodyParam("username", user.getUserName());
                request.addBodyParam("password", user.getPassword());

            }
            request.addBodyParam("providerId", this.getModule().getProviderIdAsString()) ;
            request.addBodyParam("clubId", String.valueOf(Config.getInstance().getDefaultClubId())) ;
            request.fire();

        }catch (NullPointerException e){

        }

    }

    /**
     * Shows a login prompt whose button forces a logout. Any exception while building the prompt
     * or during the logout is ignored.
     */
    public void showLoginFlashMessage() {
        try {
            flashMessage.setTitleText(getString(R.string.legend_membership_card_login_info));
            flashMessage.setButtonText(getString(R.string.legend_membership_card_login));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage flashMessage) {
                    try {
                        forceLogout();
                    } catch (Exception e) { }
                }
            });
            flashMessage.hideButtonIcon();
            flashMessage.present();
        } catch (Exception e) { }
    }
    /**
     * Restores the brightness captured on resume, then clears the capture so the next resume reads
     * the current system value.
     */
    @Override
    public void onPause(){
        super.onPause();
        // setBrightness returns at once for 0, so nothing is restored if no value was captured.
        setBrightness(brightness);
        brightness = 0;
    }
    @Override
    public void onResume(){
        super.onResume();
        setBrightness(255);
    }
    @Override
    protected void onRestart(){
    super.onRestart();
    setBrightness(255);
    }

    @Override
    protected void onDestroy(){

        super.onDestroy();
        // If brightness is 0 at this point, for example because onPause already restored and
        // cleared it, this call changes nothing.
        setBrightness(brightness);
        freqHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
    }
    /**
     * Does nothing for 0 or without write-settings permission. Otherwise it captures the current
     * system brightness if none is held yet, then after 1 s writes val to the system setting and
     * sets the window to the value read back, divided by 255. For example, 255 gives 1.0f and a
     * restored 128 gives about 0.502f.
     */
    public void setBrightness(final int val){

        if(!checkSystemWritePermission() || val == 0){
            return;
        }

        try{
            if(brightness == 0){
                // Capturing only while the field is 0 keeps the original value across repeated
                // resumes, instead of recording 255.
                brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            }
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, val);
                    try {
                        int click = Settings.System.getInt(MFMembershipActivity.this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                        WindowManager.LayoutParams lp = MFMembershipActivity.this.getWindow().getAttributes();
                        lp.screenBrightness = click / 255.0f;
                        MFMembershipActivity.this.getWindow().setAttributes(lp);
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            },1000);
        }catch(Exception e){}

    }

    /**
     * From API 23, writing system settings requires the user's grant, checked with
     * Settings.System.canWrite, and a missing grant triggers the prompt. Older versions always
     * return true.
     */
    private boolean checkSystemWritePermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            boolean retVal = android.provider.Settings.System.canWrite(this);
            if (!retVal)
                openAndroidPermissionsMenu();
            return retVal;
        }
        return true;

    }
    /**
     * Offers a dialog whose OK button opens the write-settings screen for this package. Cancel
     * only dismisses it, and because of permissionShown it is not shown again by this instance.
     */
    private void openAndroidPermissionsMenu() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if(permissionShown){
                return;
            }
            permissionShown = true;
            new AlertDialog.Builder(this)
                    .setMessage(R.string.Legend_membershipcard_brightness_message)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, null)
                    .show();
        }
    }

    private boolean hasCredential() {
        return true ;
    }

    /**
     * getStoredUser must return a user here, or getProviderId throws. After the logout completes,
     * whether or not it succeeded, the stored user for this provider is removed on the UI thread
     * and the licence check runs again.
     */
    private void forceLogout() {
        user = getStoredUser();
        LogoutManager.logout(user.getProviderId(), new LogoutManager.Listener() {
            @Override
            public void onLogoutCompletionHandler(Boolean success, MFResponseError errorMessage) {
                MFMembershipActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUser.removeUserByProvider(MFMembershipActivity.this.getModule().getProviderIdAsString());
                        callLicenceCheckApi();
                    }
                });
            }
        });
    }

    /**
     * Looks up the stored user for this module's provider and returns null when there is none.
     */
    private AppUser getStoredUser() {
        AppUser user = AppUser.getUserByProviderId(this.getMembershipCardModule().getProviderIdAsString());
        if (user != null) {
            return user;
        }
        return null;
    }

    /**
     * The module must be a MembershipCardModule, otherwise this cast throws ClassCastException.
     */
    protected MembershipCardModule getMembershipCardModule() {
        return (MembershipCardModule) this.getModule();
    }



}
