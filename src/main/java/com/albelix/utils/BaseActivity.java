/*
 * Serves as the shared base for the app's screens. onCreate reads common intent extras: the modal
 * flag, source info, deep-link info and single-item redirect. The class also owns a lazily built
 * progress wheel and caption laid over the content frame, and offers dialog and toast helpers.
 * Most of the code routes links: openDeepLink has the server resolve a URL, may run a licence
 * check, then hands off to openAppLink. openAppLink finds a module by id, by provider id or as a
 * blank module, runs special module types directly and opens MFRouter's intent stack through
 * openActivities. Network callbacks return to the UI thread before touching views, and
 * getEventLogger builds the event logs for module opens, deep-link results and app-rating prompts.
 */
package com.albelix.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.clubs.ClubRequest;
import com.albelix.clubsearch.ClubSearchActivity;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.egym.EgymModule;
import com.albelix.extend.MFRobotoTextView;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.utils.GSSingleton;
import com.albelix.gsActivity.views.MFProgressWheel;
import com.albelix.home.MainActivity;
import com.albelix.module.ClubSwitchModule;
import com.albelix.module.LegendModule;
import com.albelix.module.Module;
import com.albelix.module.NativeAppModule;
import com.albelix.module.WebModule;
import com.albelix.myWellness.MyWellnessModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.myfitapplib.App;
import com.albelix.extend.BaseActionBarActivity;
import com.albelix.myfitapplib.GetAccountProviderSettings;
import com.albelix.myzone.MyZoneModule;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.splash.DeepLinkInfoRequest;
import com.albelix.splash.ModuleInfoRequest;
import com.albelix.splash.api.GetUserClubs;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class BaseActivity extends BaseActionBarActivity {

    /**
     * Built lazily by getProgress and set back to null once hideProgressWheel detaches it, so each
     * show after a hide builds a new wheel.
     */
    private MFProgressWheel progress;
    /**
     * Built lazily by getProgressText and set back to null by hideProgressText once detached.
     */
    private MFRobotoTextView progressTextView;
    /**
     * Cleared in onDestroy; isActivityDestroyed reads it on platforms older than JELLY_BEAN_MR1,
     * where isDestroyed is not available.
     */
    private boolean isActive = true;
    public static final String ARTICLE_ID = "detail_view_article_id";
    public static final String REDIRECT_IF_SINGLE_ITEM = "REDIRECT_IF_SINGLE_ITEM";
    /**
     * Read from the REDIRECT_IF_SINGLE_ITEM extra in onCreate and stays true when the intent does
     * not carry that extra.
     */
    protected boolean redirectForSingleItem = true;
    /**
     * Set from the intent parcel in onCreate only when one is present, and overwritten whenever
     * openDeepLink(DeepLinkInfo) runs.
     */
    protected DeepLinkInfo deepLinkInfo;
    public static final String CLIENT_PARAMS_IDENTIFIER = "client_";
    /**
     * Read from the "IS_M_MODAL" extra; openUniversalLink sets that extra on the last intent it
     * opens.
     */
    public boolean isAModalView = false;
    /**
     * Never null once onCreate has run, because a default is put in when the intent has none.
     * openAppLink falls back to it when no source info is passed.
     */
    public SourceInfo sourceInfo;
    /**
     * logEvent sends nothing while this is null. onCreate calls logEvent once at its end, so a
     * type set later in a subclass is only sent if logEvent is called again.
     */
    protected ServerLogRequest.EventType logEventType;
    /**
     * Notified on every permission result, whatever the request code or grant outcome.
     */
    public LocationPermissionChangeListener locationPermissionChangeListener;

    /**
     * Receives the result of addToClubList's ClubRequest. Both callbacks post to the UI thread
     * because showMessage builds and shows an AlertDialog, which must happen on the main thread.
     */
    BaseApiClient.Listener clubAPIListener = new BaseApiClient.Listener<Club>() {

        @Override
        public void onSuccessResponse(BaseApiClient request, Club result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessage(getString(R.string.add_club_success_title), getString(R.string.add_club_success_message));
                }
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient request, MFResponseError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessage(getString(R.string.add_club_error_title), getString(R.string.add_club_error_message));
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base setup must run first, because getIntent, getModule and the action bar lookups
        // below rely on the activity being initialised.
        super.onCreate(savedInstanceState);

        // getActionBar returns the framework action bar, which is null when the theme supplies
        // none, so the calls are guarded.
        if (getActionBar() != null)
        {
            getActionBar().setDisplayHomeAsUpEnabled(false);
            getActionBar().setDisplayShowHomeEnabled(false);

        }
        isAModalView = getIntent().getBooleanExtra("IS_M_MODAL",false);
        // When the intent carries no source info, a default with source type 4 and no id is put
        // in, so later logging and routing always have an object.
        sourceInfo = (SourceInfo) Parcels.unwrap(getIntent().getParcelableExtra("SourceInfo_PARCEL_KEY"));

        if(sourceInfo == null) {
            sourceInfo = new SourceInfo(Integer.valueOf(4), null);
        }

        // Unwrapped into a local first so that the field keeps its value when the intent has no
        // deep-link parcel.
        DeepLinkInfo deepLinkInfo1 = (DeepLinkInfo) Parcels.unwrap(getIntent().getParcelableExtra("DeepLinkInfo_PARCEL_KEY"));
        if(deepLinkInfo1 != null) {
            this.deepLinkInfo = deepLinkInfo1;
        }
        redirectForSingleItem = getIntent().getBooleanExtra(REDIRECT_IF_SINGLE_ITEM, true);

        JSONObject logParams = new JSONObject();

        try {
            logParams.put("className", getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            logParams.put("clubId", Config.getInstance().getDefaultClubId());
        }catch (Exception e){
            e.printStackTrace();
        }
        // getModule may throw here, so this lookup has its own try and cannot stop the rest of
        // onCreate.
        try {
            logParams.put("moduleId", getModule().getId());
        }catch (Exception e){
            // no error, sometimes getModule maynot be implemented

        }
        // Sets the java.util.logging logger named "com.amazonaws.request" to log all levels and
        // prints the resulting level to standard output.
        Logger logger = Logger.getLogger("com.amazonaws.request");
        logger.setLevel(Level.ALL);
        System.out.println(logger.getLevel());
        // Runs last so that sourceInfo is already filled in when LogManager receives it.
        logEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * If the wheel's parent is itself attached to a view tree, the wheel is already showing and
     * nothing is done. A parent that is detached is removed from first, because a view can have
     * only one parent and addView would otherwise throw.
     */
    public void showProgressWheel() {
        ViewGroup parentView = (ViewGroup) getProgress().getParent();
        if (parentView != null && parentView.getParent() != null) {
            return;
        }
        if (parentView != null){
            parentView.removeView(getProgress());
        }
        ((FrameLayout) findViewById(android.R.id.content)).addView(getProgress());
    }

    /**
     * Uses the same already-showing check as showProgressWheel. The caption is added before the
     * wheel, so the wheel is drawn on top of it in the content FrameLayout.
     */
    protected void showProgressWheelWithText(String message){
        ViewGroup parentView = (ViewGroup) getProgress().getParent();
        if (parentView != null && parentView.getParent() != null) {
            return;
        }
        if (parentView != null){
            parentView.removeView(getProgress());
            parentView.removeView(getProgressText());
        }
        FrameLayout contentView = (FrameLayout) findViewById(android.R.id.content);
        TextView progressText = getProgressText();
        progressText.setText(message);
        contentView.addView(progressText);
        contentView.addView(getProgress());

    }

    /**
     * Removes the caption first, then detaches the wheel and drops the cached instance. A wheel
     * that was never attached stays cached and is reused by the next show.
     */
    public void hideProgressWheel(boolean withHandler) {
        hideProgressText();
        if (progress == null){
            return;
        }
        try {
            ViewGroup parent = (ViewGroup)progress.getParent();
            if (parent != null) {
                parent.removeView(getProgress());
                progress = null;
            }
        } catch (NullPointerException e){

        }
    }

    /**
     * Builds the caption once: full width and height, weight 17, centred text and a 250 px top
     * margin, so the text is centred in the area below that margin. It is cached until
     * hideProgressText drops it.
     */
    public TextView getProgressText(){
        if (progressTextView == null) {
            progressTextView = new MFRobotoTextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    17);
            params.topMargin = 250;

            progressTextView.setLayoutParams(params);
            progressTextView.setTypeface(GSSingleton.getInstance().getRobotoRegular());
            progressTextView.setGravity(Gravity.CENTER);
            progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            progressTextView.setTextColor(Color.DKGRAY);

        }
        return progressTextView;

    }
    /**
     * Returns at once when no caption exists. The field is cleared only after a real detach, so a
     * caption that was never attached is kept.
     */
    protected void hideProgressText(){

        if (progressTextView == null){
            return;
        }
        try {
            ViewGroup parentTV = (ViewGroup)progressTextView.getParent();
            if (parentTV != null) {
                parentTV.removeView(getProgressText());
                progressTextView = null;
            }
        } catch (NullPointerException e){

        }
    }
    /**
     * Lazy accessor; each call after hideProgressWheel has cleared the field creates a new wheel.
     */
    public MFProgressWheel getProgress() {
        if (progress == null) {
            progress = new MFProgressWheel(this);

        }
        return progress;
    }

    /**
     * Shows the toast at the top of the screen by default.
     */
    protected void showErrorToast(int stringId) {
        showErrorToast(stringId,Gravity.TOP);
    }
    /**
     * Inflates the custom error layout, fills in the string resource and shows it for the long
     * duration, 100 px down from the chosen gravity edge. The Toast is made with the application
     * context rather than the activity.
     */
    protected void showErrorToast(int stringId, int gravity) {
        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.gs_error_toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        Resources resources = getResources();
        String message = resources.getString(stringId);


        TextView errorMessage = (TextView) layout.findViewById(R.id.error_message);
        errorMessage.setText(message);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(gravity, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


    /**
     * Returns without showing anything when either the title or the description is missing. The
     * dialog is built on the given context, and its single "Ok" button only dismisses it.
     */
    protected void showErrorDialogPretty(MFResponseError error, final Context context){

        String title = error.getTitle();
        String desc = error.getDescription();


        if (title == null || desc == null) {
            return;
        }
        error.getCode();
        final PrettyDialog pDialog = new PrettyDialog(context);
        pDialog
                .setTitle(title)
                .setMessage(desc)
                .setIcon(R.drawable.ic_error_black_18dp)
                .setIconTint(R.color.android_full_badge_red_color)
                .addButton(
                        "Ok",
                        R.color.white,
                        R.color.android_book_yes_color,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                pDialog.dismiss();
                            }
                        }
                )

                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu colours are updated before the superclass handles the menu.
        updateMenuColor(menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home/up item finishes this activity instead of navigating to a parent screen; every
        // other item goes to the superclass.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            this.finish();
            return true;
        }
    }

    public void showDialog(String title, String message) {
        // A null listener means the OK button only dismisses the dialog.
        showDialog(title, message, null);
    }

    /**
     * Showing a dialog after the activity's window token is gone throws BadTokenException. It is
     * caught here, so the dialog is simply not shown.
     */
    protected void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setTitle(title);
            builder.setPositiveButton(R.string.ok, listener);

            // Get the AlertDialog from create()
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * res1 labels the negative button, which gets the listener and is reported as BUTTON_NEGATIVE.
     * res2 labels the positive button, which only dismisses. The same BadTokenException guard as
     * showDialog applies.
     */
    protected void showDialogWithOption(String title, String message, int res1, int res2, DialogInterface.OnClickListener listener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setTitle(title);
            builder.setNegativeButton(res1, listener);
            builder.setPositiveButton(res2, null);

            // Get the AlertDialog from create()
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * Resolves both string resources and shows a dialog whose OK button only dismisses.
     */
    protected void showDialog(int title, int message) {
        String titleStr = getString(title);
        String msgStr = getString(message);
        showDialog(titleStr, msgStr, null);
    }

    /**
     * Resolves both string resources and passes the listener on to the OK button.
     */
    protected void showDialog(int title, int message, DialogInterface.OnClickListener listener) {
        String titleStr = getString(title);
        String msgStr = getString(message);
        showDialog(titleStr, msgStr, listener);
    }

    protected void setLogEventType(ServerLogRequest.EventType eventType) {
        this.logEventType = eventType;
    }

    public void logEvent() {
        if (logEventType != null) {
            // Sends the activity's source info and current module together with the configured
            // event type.
            LogManager.logEvent(sourceInfo, logEventType, getModule());

        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so when called from the UI thread the
     * dialog appears there 2000 ms later.
     */
    protected void isSubscribedClub() {

        // Ask to add the club after a short delay

             Handler handler = new Handler();
             handler.postDelayed(new Runnable() {
             public void run() {
                 showAddToClubListDialog();
             }
             }, 2000);
    }

    /**
     * The club id comes from the "ModelHomeScreen_PARCEL_KEY" int extra. When the extra is missing
     * it reads 0 and no dialog is shown, and nothing is shown when Club.getById already finds the
     * club.
     */
    protected void showAddToClubListDialog() {

        // Open Dialog for club ID

        final int clubId = getIntent().getIntExtra("ModelHomeScreen_PARCEL_KEY", 0);

        if(clubId == 0) {
            return;
        }

        if(Club.getById(clubId) != null) {
            return;
        }

        // Any click closes the sheet; only the footer's confirm button triggers the add.
        final OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {
                    case R.id.footer_confirm_button:
                        addToClubList(clubId);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        };

        ViewHolder holder = new ViewHolder(R.layout.add_to_club_list_dialog);
        // Shown as a cancelable, non-expanded bottom sheet whose footer holds the confirm button.
        DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(holder)
                .setGravity(Gravity.BOTTOM)
                .setFooter(R.layout.add_to_club_list_dialog_footer)
                .setOnClickListener(onClickListener)
                .setExpanded(false)
                .setCancelable(true)
                .create();

        dialog.show();
    }

    protected void addToClubList(int clubId) {

        // Call request for adding clubID

        ClubRequest r = new ClubRequest(clubAPIListener,clubId);
        // The result is reported through clubAPIListener as a success or error dialog.
        r.fire();

    }

    /**
     * Backs the club-add success and error messages; its OK button only dismisses.
     */
    private void showMessage(String title, String message) {
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message);
        builder.setPositiveButton(R.string.ok, null);
        // Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public boolean isActivityDestroyed() {

        // A finishing activity is reported as not destroyed before the platform check is made.
        if (isFinishing()) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyed();
        } else {
            return !isActive;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy so that isActivityDestroyed sees the activity as gone on
        // older platforms.
        isActive = false;
    }


    public void openAppLink(String url) {
        // Passes a null source info, so openAppLink(Module, ...) later falls back to this
        // activity's own sourceInfo.
        openAppLink(url, null);
    }

    protected void openAppLink(String url, SourceInfo sourceInfo) {
       openAppLink(new DeepLinkInfo(url), sourceInfo);
    }

    /**
     * Web URLs open in ActivityWebView and the method returns. Otherwise a module id found by
     * MFRouter leads to a server fetch of that module, and a provider id goes to
     * openDeepLink(info, providerId). When neither is found, a blank Module is routed with the
     * link as it is.
     */
    public void openAppLink(DeepLinkInfo deepLinkInfo, SourceInfo sourceInfo) {

        boolean deeplinkSet = false;
        if(deepLinkInfo.getAppUrl() != null) {
            Uri uri = Uri.parse(deepLinkInfo.getAppUrl());
            // The scheme "https" also contains "http", so the first test already matches both web
            // schemes.
            if(uri.getScheme().contains("http") || uri.getScheme().contains("https")) {
                try {
                    WebModule module = new WebModule();
                    Uri externalUri = Uri.parse(deepLinkInfo.getAppUrl());
                    module.setWebViewUrl(deepLinkInfo.getAppUrl());
                    // The web view is given a WebModule carrying the URL, plus the licence-check
                    // flag when this link came back through a licence grant.
                    Intent intent = new Intent(App.instance(), ActivityWebView.class);
                    intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(WebModule.class, module));
                    if(deepLinkInfo.isLicenceCheck) {
                        intent.putExtra(LicenceCheckManager.LICENCE_CHECK_ACTION,true);
                    }
                    boolean isOpnedAppStartLicence = Config.getInstance().isOpnedAppStartLicence;

                    startActivity(intent);
                    deeplinkSet = true;
                } catch (Exception e) {
                    // If building or starting the web activity throws, the link falls through to
                    // module routing below.
                    deeplinkSet = false;
                }
            }
        }
        if(deeplinkSet) {
            return;
        }
        Long id = MFRouter.getModuleId(deepLinkInfo.getAppUrl());
        String providerId = MFRouter.getProviderId(deepLinkInfo.getAppUrl());
        if(id != null) {
            // A final copy is needed so the anonymous listener can capture it.
            final SourceInfo finalSourceInfo = sourceInfo;

            ModuleInfoRequest request = new ModuleInfoRequest(new BaseApiClient.Listener<Module>() {
                @Override
                public void onSuccessResponse(final BaseApiClient request, final Module result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the wheel before routing; openActivities hides it again after
                            // starting the screens.
                            hideProgressWheel(false);
                            openAppLink(result, (DeepLinkInfo) request.getRequestTag(), finalSourceInfo, false);
                        }
                    });
                }

                @Override
                public void onErrorResponse(BaseApiClient request, final MFResponseError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            didFailedToOpenAppLink(error);
                        }
                    });
                }
            }, id);
            // The tag must be set before fire so the success callback can read the link back
            // through getRequestTag.
            request.setRequestTag(deepLinkInfo);
            request.fire();

        } else if(providerId != null) {
            openDeepLink(deepLinkInfo,providerId);
        } else {
            // With no module id and no provider, a blank Module still goes through MFRouter
            // together with the link.
            Module module = new Module();
            openAppLink(module, deepLinkInfo, null, false);
        }
    }

    /**
     * Shows generic deep-link error texts unless the error is a network error, in which case the
     * error's own title and description are shown. A null error always gets the generic texts.
     */
    protected void didFailedToOpenAppLink(MFResponseError error) {
        hideProgressWheel(true);
        String title = getResources().getString(R.string.DEEP_LINK_API_ERROR_TITLE);
        String desc = getResources().getString(R.string.DEEP_LINK_API_ERROR_DESCRIPTION);
        if (error != null && error.isANetWorkError()) {
            title = error.getTitle();
            desc = error.getDescription();
        }
        new android.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(desc)
                .setNegativeButton(R.string.ok, null)
                .show();
    }
    protected void openUniversalLink(String deepLink) {
        // An empty list from UniversalLinkRouter means the link could not be matched, which is
        // reported with the generic error dialog.
        ArrayList<Intent> activityIntents =  UniversalLinkRouter.getActivities(this,deepLink);
        if(activityIntents.size() == 0) {
            didFailedToOpenAppLink(null);
            return;
        }
        // The array keeps the list's order; startActivities puts the last intent on top, so that
        // is the screen the user sees.
        Intent[] intentsToOpen = new Intent[activityIntents.size()];
        int i = 0;
        for (Intent intent : activityIntents) {
            //set values on last intent
            if (activityIntents.size() == (i + 1)) {
                intent.putExtra("IS_M_MODAL", true);
            }
            intentsToOpen[i]  = intent;
            i++;
        }
        // Passing false keeps this activity in the back stack below the opened screens.
        openActivities(intentsToOpen, false);
    }

    protected void openAppLink(Module module, DeepLinkInfo deepLinkInfo, SourceInfo sourceInfo, boolean clearTop) {

        // When the module has an id, a module-open event is saved. Its source comes from the
        // passed source info, otherwise from this activity's own.
        if(module != null && module.getId() != null) {
            KinesisEventLog eventLog = new KinesisEventLog();
            eventLog.addHeaderParam("externalIdentityProvider", module.getProviderIdAsString());
            eventLog.setModule(module);
            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MODULE_OPEN.getValue());
            if (sourceInfo != null) {
                eventLog.addHeaderParam("sourceTypeId", sourceInfo.getSourceType());
                eventLog.addHeaderParam("sourceId", sourceInfo.getSourceId());
            } else {
                if (this.sourceInfo != null) {
                    eventLog.addHeaderParam("sourceTypeId", this.sourceInfo.getSourceType());
                    eventLog.addHeaderParam("sourceId", this.sourceInfo.getSourceId());
                }
            }
            eventLog.save();
        }

        // These module types are handled directly and return without asking MFRouter for intents.
        if(module.getType() == Module.ModuleType.EGYM) {
            EgymModule.run(this);
            return;
        } else if (module.getType() == Module.ModuleType.CLUB_SWITCH) {
            openClubSwitch((ClubSwitchModule) module);
            return;
        }else if(module.getType() == Module.ModuleType.MY_WELLNESS) {
            MyWellnessModule.run(this);
            return;
        }else if(module.getType() == Module.ModuleType.MY_ZONE) {
            MyZoneModule.run(this);
            return;
        } else if(module.getType() == Module.ModuleType.NATIVE_APP) {
            openNativeApp(module);
            return;
        }

        // When no source info was passed, a new one is built from this activity's type, id and
        // club id rather than handing on the field's object itself.
        if(sourceInfo == null && this.sourceInfo != null) {
            sourceInfo = new SourceInfo(this.sourceInfo.getSourceType(), this.sourceInfo.getSourceId());
            sourceInfo.setMeta1(this.sourceInfo.getMeta1());
            sourceInfo.setMeta2(this.sourceInfo.getMeta2());
            sourceInfo.setClubId(this.sourceInfo.getClubId());
        }

        // An empty list means the router has nothing to open, so the method stops here.
        ArrayList<Intent> activityIntents = MFRouter.getActivities(this,module,deepLinkInfo,sourceInfo, clearTop);
        if(activityIntents.size() == 0) {
           return;
        }

        Intent[] intentsToOpen = new Intent[activityIntents.size()];
        int i = 0;
        for (Intent intent : activityIntents) {
            // The licence-check flag is copied onto every intent in the stack, not only onto the
            // top one.
            if (deepLinkInfo.isLicenceCheck) {
                intent.putExtra(LicenceCheckManager.LICENCE_CHECK_ACTION, true);
            }
            intentsToOpen[i++] = intent;
        }

        // The caller's clearTop is replaced here. For example, a link with "clearTop=1" gives
        // true; with "clearTop=0" or no such parameter it gives deepLinkInfo.clearTop, whatever
        // value was passed in.
        Uri uri = Uri.parse(deepLinkInfo.getAppLinkToParse());
        String clearTopAttr = uri.getQueryParameter("clearTop");
        clearTop = (clearTopAttr != null && clearTopAttr.equals("1")) || deepLinkInfo.clearTop;
 
        // The licence check runs only when the module needs one and the link did not already come
        // from a grant. Grant links set isLicenceCheck, so reopening them skips this branch and
        // cannot loop.
        if (module.isLicenceCheckEnabled() && !deepLinkInfo.isLicenceCheck) {

            // A final copy of clearTop so the listener can capture it.
            boolean finalClearTop = clearTop;
            LicenceCheckManager.getInstance()
                    .licenceCheck(this, "module.open", Long.toString(module.id), null, new LicenceCheckManager.LicenceListener() {
                        @Override
                        public void onGrantActionSuccess(LicenceResponse response) {
                            openActivities(intentsToOpen, finalClearTop);
                        }

                        @Override
                        public void onLicenceCancel() {
                            // Only for a clearTop open does a cancel replace this screen with
                            // MainActivity; otherwise the user stays where they are.
                            if (finalClearTop) {
                                Intent intent = new Intent(BaseActivity.this, MainActivity.class);
                                Intent[] intentsToOpen = new Intent[1];
                                intentsToOpen[0] = intent;
                                BaseActivity.this.openActivities(intentsToOpen, finalClearTop);
                            }
                        }

                        @Override
                        public void showUserMessage(String title, String desc) {
                            showDialog(title, desc);
                        }

                        // The granted action is itself a link. It is opened with isLicenceCheck
                        // set, so it bypasses the licence branch, and with source type 8 and the
                        // action as source id.
                        @Override
                        public void onGrantAction(String action) {
                            DeepLinkInfo deepLinkInfo = new DeepLinkInfo(action);
                            deepLinkInfo.isLicenceCheck = true;
                            openAppLink(deepLinkInfo, new SourceInfo(Integer.valueOf(8), action));
                        }

                        @Override
                        public void showLoader(boolean isShow) {
                            // Lets the licence manager drive this activity's progress wheel.
                            if (isShow) {
                                showProgressWheel();
                            } else {
                                hideProgressWheel(true);
                            }
                        }

                        @Override
                        public void openPayWall(String url) {

                        }
                    });
        } else {
            openActivities(intentsToOpen, clearTop);
        }
    }

    /**
     * CLUB_SEARCH opens the search screen with the module's term. AUTO fetches the user's clubs
     * from the server, and FIXED makes the module's club the default.
     */
    private void openClubSwitch(ClubSwitchModule module) {

        switch (module.getClubSwitchType()) {
            case CLUB_SEARCH:
                loadClubSearch(module.getSearchTerm());
                break;
            case AUTO:
                fetchUserClubs(module);
                break;
            case FIXED:
                Club.setAsDefaultClub(module.club);
                 // CLEAR_TASK together with NEW_TASK drops the whole back stack, so MainActivity
                 // restarts as the only screen with the new default club.
                 Intent openMain = new Intent (this, MainActivity.class);
                 openMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                 startActivity(openMain);

                 break;
        }

    }

    private void loadClubSearch(String query) {

        Intent intent = new Intent(this, ClubSearchActivity.class);
        // With a null query no "searchTerm" extra is added, so the search screen opens without
        // one.
        if(query != null) {
            intent.putExtra("searchTerm", query);
        }
        startActivity(intent);
    }

    private void fetchUserClubs(ClubSwitchModule module) {

        // On success the clubs are added to the app on the callback's thread, and then
        // MainActivity restarts in a fresh task on the UI thread.
        GetUserClubs request = new GetUserClubs(new SLApiClient.ResultListener<ArrayList<Club>>() {
                @Override
                public void onSuccessResponse(SLApiClient request, ArrayList<Club> result) {

                    Utils.addClubsToApp(result, true);
                     runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        Intent openMain = new Intent (BaseActivity.this, MainActivity.class);
                        openMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(openMain);

                        }
                    });

                }

                @Override
                public void onErrorResponse(SLApiClient request, final MFResponseError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Error code 1005 falls back to an open club search; any other error
                            // only hides the wheel.
                            if(error.getCode() == 1005) {
                                loadClubSearch(null);
                            } else {
                                hideProgressWheel(true);
                            }
                        }
                    });
                }
            });
            // The module id is sent as a query parameter.
            request.addQueryParam("moduleId", module.getId());
            request.fire();

    }

    private void openActivities(Intent[] intentsToOpen, boolean clearTop) {

        // The whole stack is started in one call so the back stack follows the array's order.
        if(intentsToOpen.length > 0) {
            startActivities(intentsToOpen);
        }

        // The fade transition and hiding the wheel happen even when the array is empty.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        hideProgressWheel(true);

        // Finishing removes this activity, so Back from the new stack does not return here.
        if(clearTop) {
            finish();
        }
    }

        protected void openAppLink(Module module, String url, boolean clearTop) {
        // A null source info makes the router fall back to this activity's sourceInfo.
        openAppLink(module,new DeepLinkInfo(url), null, clearTop);

    }

    protected void openDeepLink(final String deeplinkurl) {
        // Universal links are routed locally without a server call. Every other link is resolved
        // by DeepLinkInfoRequest while the wheel is shown.
        if(Utils.isAUniversalLink(deeplinkurl)) {
            openUniversalLink(deeplinkurl);
            return;
        }
        showProgressWheel();
        DeepLinkInfoRequest request = new DeepLinkInfoRequest(new BaseApiClient.Listener<DeepLinkInfo>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request,final DeepLinkInfo response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       // The success is logged before the reference URL is stamped onto the
                       // response, which openDeepLink(info) later passes to the licence check.
                       sendDeepLinkLog(deeplinkurl, request, response,null);
                        response.setReferenceUrl(deeplinkurl);
                        openDeepLink(response);
                    }
                });
            }

            @Override
            public void onErrorResponse(final BaseApiClient request,final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The wheel is hidden before the failure is logged and the error dialog
                        // appears.
                        hideProgressWheel(true);
                        sendDeepLinkLog(deeplinkurl, request, null,error);
                        didFailedToOpenAppLink(error);
                    }
                });
            }
        });
        // The server resolves the raw link sent as the "url" parameter.
        request.addParam("url", deeplinkurl);
        request.fire();
    }

    protected void openDeepLink(DeepLinkInfo info) {
        // Stored even when the method returns early for a licence check.
        this.deepLinkInfo = info;

        if (info != null && info.getEligibility() != null) {
            try {
                // If the eligibility JSON has a non-empty "license" action, the licence check runs
                // and this method returns; routing then goes on only through onGrantAction.
                // getString throws when "license" is missing, and that JSONException lets routing
                // go on below as normal.
                JSONObject eligibilityJSON = new JSONObject(info.getEligibility());
                String licenceAction = eligibilityJSON.getString("license");

                if (licenceAction != null && !licenceAction.isEmpty()) {
                    JSONObject params = new JSONObject();
                    try {
                        // When the reference JSON cannot be parsed, the licence check is still
                        // made, just without the "deepLinkInfo" entry.
                        params.put("deepLinkInfo", new JSONObject(info.getReferenceJSON()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LicenceCheckManager.getInstance().licenceCheck(this, licenceAction, info.getReferenceUrl(), params, new LicenceCheckManager.LicenceListener() {
                        @Override
                        public void onGrantActionSuccess(LicenceResponse response) {

                        }

                        @Override
                        public void onLicenceCancel() {
                        }

                        @Override
                        public void showUserMessage(String title, String desc) {
                            showDialog(title, desc);
                        }

                        @Override
                        public void onGrantAction(String action) {
                            // The granted action is opened as a new link with isLicenceCheck set
                            // and source type 8.
                            DeepLinkInfo deepLinkInfo = new DeepLinkInfo(action);
                            deepLinkInfo.isLicenceCheck = true;
                            openAppLink(deepLinkInfo, new SourceInfo(Integer.valueOf(8), action));
                        }

                        @Override
                        public void showLoader(boolean isShow) {
                            if (isShow) {
                                showProgressWheel();
                            } else {
                                hideProgressWheel(true);
                            }
                        }

                        @Override
                        public void openPayWall(String url) {

                        }
                    });
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
       }

        // With a module id, openAppLink(info, null) works out the id again and fetches the module.
        // Otherwise a provider id is tried, then a blank module.
        Long id = MFRouter.getModuleId(info.getAppUrl());
        if(id != null) {
            openAppLink(info, null);
        } else {
            String providerId = MFRouter.getProviderId(info.getAppUrl());
            if(providerId != null) {
                openDeepLink(info, providerId);
            } else {
                Module module = new Module();
                openAppLink(module, info, null, false);
            }
        }
    }

    /**
     * Fetches the provider's settings as a Module. The request tag carries the link back to the
     * callback, which routes using the activity's own sourceInfo field.
     */
    protected void openDeepLink(DeepLinkInfo info, String providerId) {

        GetAccountProviderSettings request = new GetAccountProviderSettings(providerId, new BaseApiClient.Listener<Module>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request,final Module result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The wheel is hidden before routing starts.
                        hideProgressWheel(false);
                        openAppLink(result, (DeepLinkInfo) request.getRequestTag(), sourceInfo, false);
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient request,final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        didFailedToOpenAppLink(error);
                    }
                });

            }
        });

        request.setRequestTag(info);
        request.fire();
    }

    protected void openNativeApp(Module m) {

        // The cast expects a NATIVE_APP module, which is the only type openAppLink sends here.
        NativeAppModule nativeApp = (NativeAppModule) m;

        final String packageName = nativeApp.getAndroidPackageName();
        final String storePath = nativeApp.getPlayStoreUrl();

        // The string "App" is used in the store prompt when the module has no friendly name.
        String appName = "App";

        if(nativeApp.getFriendlyName() != null) {
            appName = nativeApp.getFriendlyName();
        }

        try {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity; in that case the user is asked about opening the store.
            Intent intent = App.instance().getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                // NEW_TASK with SINGLE_TOP starts the other app in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                 startActivity(intent);
            } else {

                new android.app.AlertDialog.Builder(this)
                        .setMessage(String.format(App.instance().getApplicationContext().getString(R.string.native_app_open_playstore_alert),appName)).setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        {
                             Intent intent;
                            // The module's store URL is preferred; otherwise a Play Store details
                            // URL is built from the package name.
                            if (storePath != null) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storePath));
                            } else {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                            }

                            // NEW_TASK is required because the intent is started from the
                            // application instance, not from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                  App.instance().startActivity(intent);
                        }
                    }
                })
                        .setNegativeButton(R.string.alert_dialog_cancel,null).show();
            }
        } catch (ActivityNotFoundException anfe) {


        }
    }

    /**
     * Returns a new log on each call. It carries the source type, and the module and its provider
     * when getModule returns one; callers add the event type and sourceId themselves.
     */
    /** Called when a request finds the user's login no longer valid; screens with a login act on it. */
    public void handleAuthError() {
    }

    public KinesisEventLog getEventLogger() {
        KinesisEventLog eventLog = new KinesisEventLog();
        if(sourceInfo != null) {
            eventLog.addHeaderParam("sourceTypeId", new Integer(sourceInfo.getSourceType()));
        }
        Module module = getModule();
        if(module != null) {
            eventLog.addHeaderParam("externalIdentityProvider", getModule().getProviderIdAsString());
            eventLog.setModule(module);
        }
        return eventLog;
    }

    /**
     * A non-null info records a success with params, eligibility, app URL and link; otherwise a
     * failure is recorded with the error description when one is given. If the params JSON fails
     * to parse, eligibility is skipped too, but appUrl and deepLink are still added.
     */
    public void sendDeepLinkLog(String deepLink, BaseApiClient request, DeepLinkInfo info , MFResponseError error) {

        KinesisEventLog eventLog = getEventLogger();
        // sourceId is set to null explicitly.
        eventLog.addHeaderParam("sourceId", null);
        if(info != null) {
            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_GET_DEEPLINK_SUCCESS.getValue());
            try {
                if(info.getParams() != null) {
                    eventLog.addBodyParam("params", new JSONObject(info.getParams()));
                }
                if(info.getEligibility() != null) {
                    eventLog.addBodyParam("eligibility", new JSONObject(info.getEligibility()));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            eventLog.addBodyParam("appUrl", info.getAppUrl());
            eventLog.addBodyParam("deepLink", deepLink);

        } else {
            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_GET_DEEPLINK_FAILURE.getValue());
            if(error != null) {
                eventLog.addBodyParam("error", error.getDescription());
            }
        }
        // Saved first and then submitted.
        eventLog.save();
        eventLog.submit();
    }

    public void sendKinesisLog(BaseApiClient request, DeepLinkInfo info , MFResponseError error) {

    }

    protected void updateBundleWithCommonParcel(Bundle b) {
        // The module is wrapped with its runtime class so Parceler uses that subclass's wrapper.
        // Unlike updateCommonExtras, this reads the sourceInfo field directly.
        b.putParcelable("Module_PARCEL_KEY", Parcels.wrap(getModule().getClass(), getModule()));
        b.putParcelable("SourceInfo_PARCEL_KEY", Parcels.wrap(SourceInfo.class, this.sourceInfo));
    }

    protected SourceInfo getSourceInfo() {

        // Puts in the same default as onCreate when the field is null.
        if(sourceInfo == null) {
            sourceInfo = new SourceInfo(Integer.valueOf(4), null);
        }
        return  sourceInfo;
    }

    protected void updateCommonExtras(Intent intent) {
        // Wraps the inherited module field as LegendModule, and uses getSourceInfo so the extra is
        // never null.
        intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(LegendModule.class, this.module));
        intent.putExtra("SourceInfo_PARCEL_KEY", Parcels.wrap(SourceInfo.class, this.getSourceInfo()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The listener is called for every result after the superclass has handled it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(this.locationPermissionChangeListener != null) {
            locationPermissionChangeListener.didChangePermission();
        }
    }

    public interface LocationPermissionChangeListener{
        void didChangePermission();
    }

    /**
     * Finds the configured trigger count for this event; when several entries match, the last one
     * wins. Nothing is counted when no entry matches. The prompt is a candidate only when it has
     * not been shown for the configured build threshold and the app's versionCode is at least that
     * threshold. The stored count plus one, counting this occurrence, must then reach the trigger:
     * with a trigger of 3, a stored 2 gives 3 and shows the dialog, while a stored 1 gives 2 and
     * does not.
     */
    public void didTriggerAppRatingEvent(final String event, final Context context) {

        JSONObject appRatingConfig = null;
        Integer currentAlertEventCount = null;
        Integer appRatingEventcountTrigger = null;
        Integer restartFromAndroidBuild = 1;
        boolean shouldShowAppRatingAlert = false;
        try {
            appRatingConfig = Config.getInstance().getAppRatingConfig();

            if (appRatingConfig != null) {
                JSONArray appRatingEventsarray = appRatingConfig.optJSONArray("events");
                if (appRatingEventsarray != null) {
                    for (int i = 0; i < appRatingEventsarray.length(); i++) {
                        JSONObject eventProps = appRatingEventsarray.getJSONObject(i);
                        if(event.equals(eventProps.getString("event"))) {
                            appRatingEventcountTrigger = eventProps.getInt("eventCountToTrigger");
                        }
                    }
                }
            }
            if(appRatingEventcountTrigger == null) {
                return;
            }

            else {
                // getInt throws when "restartFromAndroidBuild" is missing; the outer catch then
                // ends the method without counting.
                restartFromAndroidBuild = appRatingConfig.getInt("restartFromAndroidBuild");
                if(restartFromAndroidBuild == null) {
                    restartFromAndroidBuild = 1;
                }
                if(!Config.getInstance().isShowedAppRatingControllerFor(restartFromAndroidBuild.toString())) {
                    try {
                        // If the package lookup fails, shouldShowAppRatingAlert stays false.
                        String version = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "";
                        if(Integer.valueOf(version) >= restartFromAndroidBuild) {
                             shouldShowAppRatingAlert = true;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if(shouldShowAppRatingAlert) {
                    currentAlertEventCount = Config.getInstance().getAppRateEventCountFor(event, restartFromAndroidBuild.toString());
                    currentAlertEventCount = currentAlertEventCount + 1;
                    if(currentAlertEventCount <  appRatingEventcountTrigger) {
                        shouldShowAppRatingAlert = false;
                    }

                }
            }

            // The count is updated whenever a trigger is configured, whether or not the dialog is
            // shown.
            Config.getInstance().updateAppRateEventCountFor(event, restartFromAndroidBuild.toString());
            if(shouldShowAppRatingAlert) {
               // A final copy so the button listeners can capture it.
               final Integer finalRestartFromAndroidBuild = restartFromAndroidBuild;
                android.app.AlertDialog.Builder alertBuilder  = new android.app.AlertDialog.Builder(context);
                alertBuilder.setTitle(R.string.rate_this_app)
                            .setMessage(R.string.rate_this_description)
                            .setPositiveButton(R.string.rate_it_now, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                // "Rate it now" marks the prompt as shown for this threshold,
                                // which the isShowedAppRatingControllerFor check consults, and
                                // then opens the store page for this app's package.
                                Config.getInstance().didShowedAppRatingControllerFor(finalRestartFromAndroidBuild.toString());
                                try {
                                    PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pInfo.packageName));
                                    startActivity(intent);

                                } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                                }
                            })
                            .setNegativeButton(R.string.rate_rate_no_thanks, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // "No thanks" marks the prompt as shown for this threshold
                                    // without opening the store.
                                    Config.getInstance().didShowedAppRatingControllerFor(finalRestartFromAndroidBuild.toString());
                                }
                            })
                            .setNeutralButton(R.string.rate_app_remind_me_later, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // "Remind me later" resets this event's count for the
                                    // threshold instead of marking the prompt as shown, so the
                                    // prompt can come again once the count builds up.
                                    Config.getInstance().resetAppRateEventCountFor(event, finalRestartFromAndroidBuild.toString());
                                }
                            });

                // Get the AlertDialog from create()
                android.app.AlertDialog dialog = alertBuilder.create();
                dialog.show();

                // Logs the display with the event name, the threshold and the count read back
                // after the update.
                KinesisEventLog eventLog = getEventLogger();
                eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.APP_RATING_DISPLAYED.getValue());
                eventLog.addHeaderParam("sourceId", null);
                eventLog.addBodyParam("eventName", event);
                eventLog.addBodyParam("restartFromBuild", restartFromAndroidBuild);
                eventLog.addBodyParam("eventCount", Config.getInstance().getAppRateEventCountFor(event, restartFromAndroidBuild.toString()));
                eventLog.save();
                eventLog.submit();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing in this class; as a protected method it can be overridden.
     */
    protected void userDidAuthorised() {

    }

}
