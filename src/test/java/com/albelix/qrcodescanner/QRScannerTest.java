/*
 * Tests the QR code scanner and the NFC reader. Each test feeds a code into the running activity
 * the way the device would, then waits for the effect. A known module link opens the conversations
 * list. An unknown text shows the deep link error dialog, and the scanner still takes a later
 * code. setUp starts the app and grants the camera permission before any scanner activity is
 * built.
 */
package com.albelix.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import backend.Backend;
import backend.HomeApi;

import com.albelix.home.NFCReader;
import com.albelix.module.Module;
import com.albelix.personalComm.ConversationsListActivity;
import com.albelix.testing.AppRun;
import com.albelix.utils.MFRouter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QRScannerTest {

    @Before
    public void setUp() {
        AppRun.startApp();
        // Granted in setUp, so the permission is already held when openScanner sets up the
        // activity and its camera view.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    public static QRCodeScannActivity openScanner() {
        // Module 1701 comes from the backend's HomeApi; MFRouter turns it into intents, and the
        // first one launches the scanner, with setup running it through create, start and resume.
        Module module = Module.getModule(Backend.get().api(HomeApi.class).module(1701));
        return Robolectric.buildActivity(QRCodeScannActivity.class,
                MFRouter.getActivities(RuntimeEnvironment.getApplication(), module, null, null, false).get(0)).setup().get();
    }

    /** The camera is a device: the decoder's result is handed to the scanner as the camera would deliver it, held 250 ms. */
    public static void scan(QRCodeScannActivity scanner, String text) throws Exception {
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(com.albelix.factorgym.R.id.zxing_barcode_scanner)).getBarcodeView();
        // The callback is a private field of BarcodeView, so it is read by reflection;
        // getDeclaredField throws NoSuchFieldException if the library's field has another name.
        Field field = BarcodeView.class.getDeclaredField("callback");
        field.setAccessible(true);
        BarcodeCallback callback = (BarcodeCallback) field.get(view);
        // The decoder result carries only the text and the QR format, with no raw bytes, result
        // points or source image.
        BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        callback.barcodeResult(result);
        Thread.sleep(250);
        callback.barcodeResult(result);
    }

    @Test
    public void aScannedCodeOpensItsLink() throws Exception {
        QRCodeScannActivity scanner = openScanner();
        scan(scanner, "myfitapp://module/1001");
        // The scan is handled asynchronously, so the test polls until the scanner has started an
        // activity before following it.
        AppRun.waitUntil(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        AppRun.follow(scanner, ConversationsListActivity.class);
    }

    @Test
    public void anUnknownCodeShowsAnErrorAndTheScannerTakesTheNextOne() throws Exception {
        QRCodeScannActivity scanner = openScanner();
        // A plain text that is not a link, so deep link resolution fails and the error dialog
        // appears.
        scan(scanner, "gym-poster-42");
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals(scanner.getString(com.albelix.factorgym.R.string.DEEP_LINK_API_ERROR_TITLE),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());

        // The same activity, after the error, is scanned again to show that it accepts a second
        // code.
        scan(scanner, "myfitapp://module/1001");
        AppRun.waitUntil(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        AppRun.follow(scanner, ConversationsListActivity.class);
    }

    @Test
    public void theNfcReaderOpensTheLinkOfATag() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NFCReader.class).putExtra("moduleName", "Scanner");
        org.robolectric.android.controller.ActivityController<NFCReader> controller = Robolectric.buildActivity(NFCReader.class, open).setup();
        NFCReader reader = controller.get();
        // The tag is an NDEF_DISCOVERED intent with one message holding one URI record, delivered
        // through newIntent as a tag arrives to an already running reader.
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new Parcelable[] {new NdefMessage(NdefRecord.createUri("myfitapp://module/1001"))});
        controller.newIntent(tag);
        AppRun.waitUntil(() -> shadowOf(reader).peekNextStartedActivity() != null);
        AppRun.follow(reader, ConversationsListActivity.class);
    }
}
