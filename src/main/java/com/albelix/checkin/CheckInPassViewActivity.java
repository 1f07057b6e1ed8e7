/*
 * Shows a check-in pass for one location as a QR code plus detail rows, fetched in two server
 * calls in a fixed order. The location comes from the launching intent, and the stored user's auth
 * token and member id are sent with both calls. The pendingTask field records which call runs
 * next, and triggerPendingTask dispatches on it. A successful pass response advances it to the
 * member-detail call, and a successful member response clears it and fills the view. A failed call
 * leaves the stage unchanged, so the retry button in the flash message repeats only the step that
 * failed.
 */
package com.albelix.checkin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.checkin.api.CheckInPassApi;
import com.albelix.checkin.api.GetMemberInfo;
import com.albelix.factorgym.R;
import com.albelix.locationFinder.Location;
import com.albelix.module.CheckInModule;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.MFStyle;
import com.albelix.utils.ServerLogRequest;

import org.parceler.Parcels;

public class CheckInPassViewActivity extends BaseActivity {
    public static final String LOCATION_ID_PARCEL_KEY = "LOCATION_ID_PARCEL_KEY";
    public static final int ES_CHECK_IN_PASS_REQUEST_FLAG = 113;
    public static final int INTER_FIT_CHECK_IN_PASS_LOGIN_FAIL = 14;
    private static final int PENDING_TASK_NONE = 0;
    private static final int PENDING_TASK_CHECK_IN_PASS = 1;
    private static final int PENDING_TASK_MEMBER_DETAIL = 2;
    /**
     * Starts at the pass stage so that onCreate fetches the pass first, and it is only advanced by
     * the success listeners.
     */
    private int pendingTask = PENDING_TASK_CHECK_IN_PASS;

    private FlashMessage flashMessage;
    private Location location = null;
    private InterFitUser interFitUser = null;
    private CheckInPass checkInPass = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.check_in_pass_activity);
        setTitle(getString(R.string.my_tickets));
        ActionBarUtils.setActionBar(this, true);
        // The location is required for the pass request: when it is null loadCheckInPass sends
        // nothing and the screen stays empty.
        location = (Location) Parcels.unwrap(getIntent().getParcelableExtra("PARCEL_KEY_Location"));
        flashMessage = findViewById(R.id.flash_message);
        updateActionBar();
        // Runs the pass request at once, because pendingTask begins at PENDING_TASK_CHECK_IN_PASS.
        triggerPendingTask();
    }

    /**
     * Runs only from the member-detail success listener, once both checkInPass and interFitUser
     * have been set. It reveals the hidden wrapper view, draws the pass id as a QR code and fills
     * one row per available value.
     */
    private void updateView() {
        ((TextView) findViewById(R.id.title_view)).setBackgroundColor(MFStyle.getInstance().getThemeColor());

        ((ViewGroup) findViewById(R.id.wrapper_view)).setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) findViewById(R.id.bar_code);

        Bitmap bitmap = null;
        try {
            // The QR content is the decimal pass id, so an id of 4711 encodes the four characters
            // "4711", the same text shown in the ticket row.
            String text = Integer.toString(checkInPass.getCheckInId());
            bitmap = encodeAsBitmap(text);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Each detail row below is filled only when its source object exists, and updateViewRow
        // hides any row whose value is null.
        if (checkInPass != null) {

            updateViewRow(R.id.ticket_code, getString(R.string.check_in_pass_section_pass), Integer.toString(checkInPass.getCheckInId()));
            updateViewRow(R.id.valid_until, getString(R.string.check_in_pass_section_valid_until), checkInPass.getValidityToDisplay());
        }

        if (interFitUser != null) {
            updateViewRow(R.id.user_name, getString(R.string.name), interFitUser.getFullName());
            updateViewRow(R.id.member_id, getString(R.string.INTERFIT_MEMBER_ID), Integer.toString(interFitUser.getMemberId()));
            final String birthDayToDisplay = interFitUser.getBirthDayToDisplay();
            updateViewRow(R.id.birth_day, getString(R.string.interfit_member_birth_day), birthDayToDisplay);

        }

        if (location != null) {
            updateViewRow(R.id.location_info, getString(R.string.check_in_pass_section_valid_location), location.getFullAddressWithPostCode());
        }
    }

    /**
     * Fixed QR size in pixels, along with the opaque ARGB colours used for set and unset modules.
     */
    public static final int WIDTH = 200;
    public static final int HEIGHT = 200;
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF000000;

    /**
     * Builds a 200 by 200 QR BitMatrix with ZXing and copies it into an ARGB bitmap one pixel at a
     * time. It returns null when the writer rejects the input with an IllegalArgumentException,
     * and it throws WriterException for other encoding failures.
     */
    Bitmap encodeAsBitmap(String contents) throws WriterException {

        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(contents,
                    BarcodeFormat.QR_CODE, WIDTH, HEIGHT, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // The pixel array is row-major, so with w = 200 the cell at x = 3, y = 2 is written to
            // index 2 * 200 + 3 = 403.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A stride of w matches the row-major layout of the pixels array filled above.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Each row id is a ViewGroup that contains its own label_view and title_view children. A null
     * value hides the whole row with GONE, and otherwise the label is upper-cased and the value is
     * set as given.
     */
    private void updateViewRow(int rowId, String rowLabel, String rowValue) {
        ViewGroup rowGroup = (ViewGroup) findViewById(rowId);
        if (rowValue == null) {
            rowGroup.setVisibility(View.GONE);
        } else {
            ((TextView) rowGroup.findViewById(R.id.label_view)).setText(rowLabel.toUpperCase());
            ((TextView) rowGroup.findViewById(R.id.title_view)).setText(rowValue);
        }
    }

    @Override
    public CheckInModule getModule() {
        return (CheckInModule) super.getModule();
    }

    /**
     * PENDING_TASK_NONE matches neither branch, so after both calls succeed a retry does nothing.
     */
    private void triggerPendingTask() {
        if (pendingTask == PENDING_TASK_CHECK_IN_PASS) {
            loadCheckInPass();
        } else if (pendingTask == PENDING_TASK_MEMBER_DETAIL) {
            loadMemberDetails();
        }
    }

    /**
     * Callbacks for the pass request. Both post to the UI thread and skip all view work once the
     * activity is destroyed.
     */
    BaseApiClient.Listener checkInPassApi = new BaseApiClient.Listener<CheckInPass>() {

        @Override
        public void onSuccessResponse(BaseApiClient client, final CheckInPass response) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!isActivityDestroyed()) {
                        // Advances to the member-detail stage and starts that request, and stores
                        // the pass for updateView to read when the member details arrive.
                        pendingTask = PENDING_TASK_MEMBER_DETAIL;
                        triggerPendingTask();
                        checkInPass = response;
                    }
                }
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // The wheel is hidden before the destroyed check, so it is dismissed even when
                    // no message is shown.
                    hideProgressWheel(true);
                    if (!isActivityDestroyed()) {
                        // This error code is routed to showLoginDialog, which reports the
                        // login-fail result and closes the screen. Every other error shows a
                        // retryable flash message.
                        if (error.getCode() == 1007) {
                            showLoginDialog(error.getTitle(), error.getDescription());
                        } else {
                            flashMessage.setTitleText(error.getTitle());
                            flashMessage.setSubTitleText(error.getDescription());
                            flashMessage.setReTryButtonText(getString(R.string.re_try));
                            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                @Override
                                public void onClicked(FlashMessage flashMessage) {
                                    CheckInPassViewActivity.this.flashMessage.hide(true);
                                    // Re-runs the current stage, which is still the pass request
                                    // because pendingTask is only changed on success.
                                    triggerPendingTask();
                                }
                            });
                            flashMessage.present();
                        }
                    }
                }
            });
        }
    };

    /**
     * Callbacks for the member-detail request, the second and last stage.
     */
    BaseApiClient.Listener memberInfo = new BaseApiClient.Listener<InterFitUser>() {
        @Override
        public void onSuccessResponse(final BaseApiClient client, final InterFitUser response) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!isActivityDestroyed()) {
                        // Clears the stage before rendering, so updateView sees both responses and
                        // a later retry has nothing to re-run.
                        pendingTask = PENDING_TASK_NONE;
                        interFitUser = response;
                        updateView();
                        // The progress wheel shown by loadCheckInPass stays visible through the
                        // member request and is hidden only here or in an error handler.
                        hideProgressWheel(true);
                    }
                }
            });
        }

        @Override
        public void onErrorResponse(final BaseApiClient client, final MFResponseError error) {
            runOnUiThread(new Runnable() {
                public void run() {
                    hideProgressWheel(true);
                    if (!isActivityDestroyed()) {
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage flashMessage) {
                                CheckInPassViewActivity.this.flashMessage.hide(true);
                                triggerPendingTask();
                            }
                        });
                        flashMessage.present();
                    }
                }
            });
        }
    };

    /**
     * Sends the pass request for the chosen site using the stored user's token and member id, and
     * does nothing if the module or location is missing.
     */
    private void loadCheckInPass() {
        CheckInModule module = getModule();
        if (module != null && location != null) {
            showProgressWheel();
            CheckInPassApi checkInPassApi1 = new CheckInPassApi(module.getBaseUrl(), checkInPassApi);
            checkInPassApi1.addParam("authToken", InterFitUser.instance().getAuthToken());
            checkInPassApi1.addParam("memberId", InterFitUser.instance().getMemberId());
            checkInPassApi1.addParam("siteId", location.getLocationId());
            checkInPassApi1.addParam("servletAction", "chekinAction");
            checkInPassApi1.fire();
        }
    }

    /**
     * Fetches member details with the same credentials. It shows no progress wheel of its own and
     * depends on the one left visible by loadCheckInPass.
     */
    private void loadMemberDetails() {
        CheckInModule module = getModule();
        if (module != null) {
            GetMemberInfo checkInPassApi1 = new GetMemberInfo(module.getBaseUrl(), memberInfo);
            checkInPassApi1.addParam("authToken", InterFitUser.instance().getAuthToken());
            checkInPassApi1.addParam("memberId", InterFitUser.instance().getMemberId());
            checkInPassApi1.addParam("servletAction", "memberDataAction");
            checkInPassApi1.fire();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showLoginDialog(String title, String errorMsg) {
        if (!isFinishing()) {
            // The result code is set before the dialog appears, so it is already in place when the
            // dismiss listener calls finish and the caller receives
            // INTER_FIT_CHECK_IN_PASS_LOGIN_FAIL.
            setResult(INTER_FIT_CHECK_IN_PASS_LOGIN_FAIL, new Intent());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(errorMsg);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The activity closes on any dismissal, including the OK button, back or an
                    // outside tap.
                    finish();
                }
            });
            builder.show();
        }
    }
}
