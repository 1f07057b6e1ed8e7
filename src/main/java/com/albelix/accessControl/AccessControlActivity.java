/*
 * Handles an access request opened from a deep link: it reads a particle id and a one-time code
 * from the link parameters, waits for the signed-in user, then posts an access request through
 * ParticleAccessControlAPI and shows progress, success or an error on screen. Work is queued in
 * the tasks list and run one entry at a time by triggerPendingTasks. Each completion callback
 * removes its own entry and calls triggerPendingTasks again, so the list order is the run order.
 * After the first request the user profile is refreshed, and if the refreshed card id differs, the
 * request is sent again in the background.
 */
package com.albelix.accessControl;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.customerClever.BaseUserPrivateActivity;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessControlActivity extends BaseUserPrivateActivity {

    public static final String PARTICLE_ID = "access_control_particle_id";
    public static final String PARTICLE_CODE = "access_control_particle_code";


    /**
     * Units of work kept in tasks; None has no branch in triggerPendingTasks, so a None entry at
     * the head runs nothing and leaves the queue as it is.
     */
    public enum PendingTask {
        loadUserProfileInBackground,
        fireAccessControl,
        fireAccessBackground,
        None
    }


    /**
     * Work queue: only the head entry is run, and the callback that finishes it removes it by
     * value before the next one starts.
     */
    private ArrayList<PendingTask> tasks = new ArrayList<>();
    /**
     * Taken from the deep link's "p" parameter; it becomes the path segment of the request.
     */
    String particleID;
    /**
     * Taken from the deep link's "c" parameter and sent as "code" in the request body.
     */
    String otpCode;
    /**
     * App URL of the deep link, sent as "url" in the body; the log copy uses the full deep link
     * URL instead.
     */
    String url;
    /**
     * Latest user; replaced after each profile refresh so that a background resend uses the new
     * card id.
     */
    AppUser userObj;
    RelativeLayout accessFrame;
    ProgressBar progress;
    ImageView successImage;
    TextView infoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.access_control_activity);
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);
        accessFrame = (RelativeLayout) findViewById(R.id.access_control_frame);
        progress = (ProgressBar) findViewById(R.id.loadingIndicator);
        successImage = (ImageView) findViewById(R.id.access_control_image);
        infoView = (TextView) findViewById(R.id.access_control_info);

        ActionBarUtils.setActionBar(this, true);
        getActiveActionBar().setTitle("Access Control");
        updateActionBar();

        // Without link parameters there is nothing to request, so the progress bar is hidden and
        // the particle-not-found error is shown.
        if (deepLinkInfo == null || deepLinkInfo.getParams() == null) {
            progress.setVisibility(View.GONE);
            showErrorMessage(getString(R.string.mf_particle_not_found_error_title), getString(R.string.mf_particle_not_found_error_description), false);
            return;
        }
        else {
            url = deepLinkInfo.getAppUrl();
            // A missing "p" or "c" key or malformed JSON throws here and leaves that field null;
            // the check below turns this into the same not-found error.
            try {
                JSONObject params = new JSONObject(deepLinkInfo.getParams());
                particleID = params.getString("p");
                otpCode = params.getString("c");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (particleID == null || otpCode == null) {
            progress.setVisibility(View.GONE);
            showErrorMessage(getString(R.string.mf_particle_not_found_error_title), getString(R.string.mf_particle_not_found_error_description), false);

            return;
        }

        // Inherited user preparation; startAction is the override that receives the user.
        prepareUser();

    }

    @Override
    public void startAction(AppUser userObj) {
        super.startAction(userObj);
        this.userObj = userObj;
        infoView.setText(getString(R.string.mf_particle_access_request_progress_message));
        // The access request is queued ahead of the profile refresh, so the request goes out with
        // the cached user and the refresh runs only after the request succeeds.
        tasks.add(PendingTask.fireAccessControl);
        tasks.add(PendingTask.loadUserProfileInBackground);
        triggerPendingTasks();
    }

    @Override
    public void preShowProgressWheel() {
        infoView.setText(getString(R.string.mf_particle_access_request_progress_message));
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void preHideProgressWheel() {
        progress.setVisibility(View.GONE);
    }

    /**
     * Runs the first pending task, or hides the progress wheel when none are left.
     */
    private void triggerPendingTasks() {
        // An empty queue means every task has finished, so the spinner is hidden.
        if (tasks.size() == 0) {
            preHideProgressWheel();
            return;
        }
        PendingTask task = tasks.get(0);
        // Only the foreground request shows the progress wheel; the profile refresh and the
        // background resend run without it.
        if (task == PendingTask.fireAccessControl) {
            preShowProgressWheel();
            fireAccessControl(false);
            return;
        } else if (task == PendingTask.loadUserProfileInBackground) {
            getUserProfile();
            return;
        } else if (task == PendingTask.fireAccessBackground) {
            fireAccessControl(true);
            return;
        }
    }

    @Override
    public boolean needToUpdateUser(AppUser user) {
        // True only while the card id is null or empty and the inherited userObjectUpdatedOnce
        // flag is false; for example, a user with card "" and no prior update is refreshed, but
        // one with card "C1" is not.
        return ((user.getCardId() == null || user.getCardId().isEmpty()) && !userObjectUpdatedOnce);
    }

    private void getUserProfile() {
        // Captured before the refresh so that the callback can tell whether the card changed.
        final String oldCardId = userObj.getCardId();
        updateUser(userObj, new userUpdateInterface() {
            @Override
            public void didUpdateUser(AppUser userObj) {
                tasks.remove(PendingTask.loadUserProfileInBackground);
                // A resend is queued only when both card ids exist and differ ignoring case:
                // "ab12" to "AB12" queues nothing, "AB12" to "CD34" queues fireAccessBackground,
                // and a null on either side also queues nothing.
                if (oldCardId != null  && userObj.getCardId() != null  && !oldCardId.equalsIgnoreCase(userObj.getCardId())) {
                    tasks.add(PendingTask.fireAccessBackground);
                }
                AccessControlActivity.this.userObj = userObj;
                triggerPendingTasks();
            }

            @Override
            public void didFailedToUpdateUser(MFResponseError error) {

            }
        });
    }

    private void fireAccessControl(final boolean background) {


        // With a null or empty card id no request is sent: the error is shown and the task is not
        // removed, so later tasks do not run.
        if (userObj != null) {
            if (userObj.getCardId() == null || userObj.getCardId().isEmpty()) {
                progress.setVisibility(View.GONE);
                showErrorMessage(getString(R.string.mf_particle_member_card_error_title), getString(R.string.mf_particle_member_card_error_description), false);
                return;
            }
        }

        ParticleAccessControlAPI api = new ParticleAccessControlAPI(new SLApiClient.ResultListener<ParticleAccessControlAPI>() {
            @Override
            public void onSuccessResponse(final SLApiClient request, final ParticleAccessControlAPI response) {
                AccessControlActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Each mode removes only its own entry, so a finished background resend
                        // never drops a foreground entry.
                        if (background) {
                            tasks.remove(PendingTask.fireAccessBackground);
                        }
                        else {
                            tasks.remove(PendingTask.fireAccessControl);
                        }

                        progress.setVisibility(View.GONE);
                        successImage.setVisibility(View.VISIBLE);
                        infoView.setText(getString(R.string.mf_particle_access_granted_message));
                        // Called before logging so the next queued task, usually the profile
                        // refresh, starts at once; with an empty queue it hides the spinner.
                        triggerPendingTasks();
                        KinesisEventLog eventLogger = getEventLogger();
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.ACCESS_REQUEST_SUCCESS.getValue());
                        eventLogger.addHeaderParam("sourceId", null);
                        // The response is the same API object that was fired, so the logged fields
                        // match what was sent.
                        eventLogger.addBodyParam("body", response.bodyObjectToLog);
                        eventLogger.addBodyParam("particleId", response.particleId);
                        eventLogger.setSLApiDetails(request, true);
                        eventLogger.save();
                        eventLogger.submit();

                    }
                });

            }

            @Override
            public void onErrorResponse(final SLApiClient request, final MFResponseError error) {

                AccessControlActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progress.setVisibility(View.GONE);
                        KinesisEventLog eventLogger = getEventLogger();
                        eventLogger.setApiError(error);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_GET_PROFILE_FAILURE.getValue());
                        eventLogger.addHeaderParam("sourceId", null);
                        eventLogger.setSLApiDetails(request, false);
                        eventLogger.save();
                        eventLogger.submit();

                        // A failed background resend is dropped and the queue carries on; a failed
                        // foreground request shows the error and stops the queue, since
                        // fireAccessControl stays at its head.
                        if (background) {
                            tasks.remove(PendingTask.fireAccessBackground);
                            triggerPendingTasks();
                        }
                        else {
                            showErrorMessage(error.getTitle(), error.getDescription(), false);
                        }

                    }
                });

            }
        }, particleID);

        // Mirrors the body fields for the success event and is filled alongside the request body.
        JSONObject log = new JSONObject();

        api.addBodyParam("code", otpCode);
        api.addBodyParam("url", url);
        try {
            log.put("code", otpCode);
            // Logs the full deep link URL, while the body carries the app URL.
            log.put("url", deepLinkInfo.getDeepLinkUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The identity fields sent depend on the provider type, compared ignoring case.
        if (userObj.getProviderType().equalsIgnoreCase("legend")) {
            try {
                api.addBodyParam("firstname", userObj.getFirstName());
                log.put("firstname", userObj.getFirstName());
                api.addBodyParam("lastName", userObj.getLastName());
                log.put("lastName", userObj.getLastName());
                api.addBodyParam("cardId", userObj.getCardId());
                log.put("cardId", userObj.getCardId());
                // The metadata must parse as JSON, or the outer catch skips memberId. The inner
                // catch lets a missing membership or memberNo skip only memberId, while the names
                // and card id already added stay.
                JSONObject params = new JSONObject(userObj.getMetaData());
                try {
                    if (params.getJSONObject("membership") != null) {
                        JSONObject membership = params.getJSONObject("membership");
                        if (membership.getString("memberNo") != null) {
                            api.addBodyParam("memberId", membership.getString("memberNo"));
                            log.put("memberId", membership.getString("memberNo"));
                        }
                    }
                } catch (Exception e) {

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (userObj.getProviderType().equalsIgnoreCase("bl")) {
            api.addBodyParam("firstname", userObj.getFirstName());
            api.addBodyParam("lastName", userObj.getLastName());
            api.addBodyParam("memberId", userObj.getMemberId());
            api.addBodyParam("cardId", userObj.getCardId());
            try {
                log.put("cardId", userObj.getCardId());
                log.put("memberId", userObj.getMemberId());
                log.put("lastName", userObj.getLastName());
                log.put("firstname", userObj.getFirstName());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // The current account's user, if there is one, adds its member id as userId for any
        // provider.
        if (AppUser.getMFUserForCurrentAccount() != null) {
            api.addBodyParam("userId", AppUser.getMFUserForCurrentAccount().getMemberId());
            try {
                log.put("userId", AppUser.getMFUserForCurrentAccount().getMemberId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Stored on the request object so that the success callback can log it.
        api.bodyObjectToLog = log;
        api.fire();
    }

}
