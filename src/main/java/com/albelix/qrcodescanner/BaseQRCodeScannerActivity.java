/*
 * Base activity for scanning QR codes with a ZXing DecoratedBarcodeView. Subclasses supply the UI
 * in showContentView and handle the result in didScannedQRCode. The camera permission is checked,
 * requested when missing, and when needed explained through a flash message whose button opens the
 * app's system settings. The barcode callback reports a code only after the same text has been
 * seen for over 200 ms, and at most once per resume. It then pauses the scanner and vibrates.
 * onResume clears that state and restarts the camera; onPause stops it.
 */
package com.albelix.qrcodescanner;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.ResultPoint;
import com.albelix.factorgym.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.ServerLogRequest;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

public class BaseQRCodeScannerActivity extends BaseActivity implements DecoratedBarcodeView.TorchListener {
    protected DecoratedBarcodeView barcodeScannerView;
    private CaptureManager capture;
    private String lastText;
    /**
     * Time in milliseconds when the current lastText was first seen; used to measure how long a
     * code has stayed stable.
     */
    long firstSeen = 0;
    /**
     * While true, the callback ignores every result. Subclasses set it while they wait on the
     * outcome of a scan.
     */
    protected boolean isWeightingForResponse = false;
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private FlashMessage flashMessage;
    /**
     * Set by the first accepted scan and cleared in onResume, so only one code is reported per
     * resume.
     */
    public boolean didScannedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the event type is already in place when the base activity
        // is created.
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        ActionBarUtils.setActionBar(this,true);
        initScanner(savedInstanceState);
    }

    protected void initScanner(Bundle savedInstanceState) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                showInfoMessage();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_CAMERA_REQUEST_CODE);
            }
        } else {
            showContentView();
        }

        // The scanner view is looked up and starts decoding whichever way the permission branch
        // went.
        barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.decodeContinuous(callback);

    }

    private void showInfoMessage() {
        flashMessage = (FlashMessage)findViewById(R.id.flash_message);
        flashMessage.setSubTitleText(getString(R.string.qr_code_scanner_grand_permission_suggestion));
        flashMessage.hideButtonIcon();
        flashMessage.setButtonText(getString(R.string.open_settings));
        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
            @Override
            public void onClicked(FlashMessage message) {
                Intent intent = new Intent();
                intent.setAction(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package",
                        getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        flashMessage.present();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE:
                // An empty grantResults, which happens when the request is cancelled, is handled
                // as a denial and shows the settings hint.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showContentView();
                } else {
                    showInfoMessage();
                }
                return;
        }
    }

    protected void showContentView()
    {

    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result.getText() == null || isWeightingForResponse) {
                return;
            }

            // Prevent duplicate scans
            if (!result.getText().equals(lastText)) {
                // A new text restarts the timer. For example, "A" first seen at 1000 ms, seen
                // again at 1100 ms gives delta 100 and is ignored, and at 1250 ms gives delta 250
                // and is accepted.
                firstSeen = System.currentTimeMillis();
            }
            lastText = result.getText();
            long delta = System.currentTimeMillis() - firstSeen;
            // Require the same result for at least this many millis.
            if (delta > 200 && !didScannedOnce) {
                didScannedOnce = true;
                // Resetting to 0 means a later match starts from a fresh timestamp once onResume
                // allows scanning again.
                firstSeen = 0;
                didScannedQRCode(lastText);
                // Decoding stops until resume, so the subclass can handle the code without more
                // callbacks arriving.
                barcodeScannerView.pauseAndWait();
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(400);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        barcodeScannerView.resume();
        // Clearing these allows a new scan after the activity returns to the foreground, including
        // the same code as before.
        didScannedOnce = false;
        lastText = null;
        // Covers a permission granted while away, for example in system settings: the hint is
        // hidden and the content is shown.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if(flashMessage != null) {
                flashMessage.hide(true);
            }
            showContentView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera while the activity is not in the foreground; onResume starts it
        // again.
        barcodeScannerView.pause();
    }

    protected void didScannedQRCode(String qrCode) {

    }

    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
