/*
 * Screen that waits for an NFC tag while visible and opens the URL stored on it as a deep link.
 * While the activity is resumed, foreground dispatch sends each scanned tag back to this same
 * instance through onNewIntent. readFromIntent then takes the URI from the first NDEF record,
 * calls openDeepLink and submits a success or failure event log. Dispatch is enabled in onResume,
 * disabled in onPause, and skipped when the device has no NFC adapter; the scan button just closes
 * the screen.
 */
package com.albelix.home;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.devspark.robototextview.widget.RobotoButton;
import com.gauravbhola.ripplepulsebackground.RipplePulseLayout;
import com.albelix.factorgym.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.KinesisEventLog;

@SuppressLint("NewApi")
public class NFCReader extends BaseActivity implements NfcAdapter.CreateNdefMessageCallback {

    protected  NFCReader.NFCReaderCallBack nfcReaderCallback;
    public static final int NEED_TO_UPDATE = 24;
    public static final int REQUEST_NFC = 1;
    NfcAdapter nfcAdapter;
    RipplePulseLayout mRipplePulseLayout;

    public interface NFCReaderCallBack {
        public void didCompleteNFCRead(Boolean isSuccess);
        public void didCompleteWithError(String error);
    }
    public RobotoButton scanButton;
    String moduleName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.nfc_scanning_layout);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();

        super.onCreate(savedInstanceState);

        try {
            // A missing moduleName extra gives a null title; any exception from the title update
            // is printed and creation carries on.
            moduleName = getIntent().getStringExtra("moduleName");
            getActiveActionBar().setTitle(moduleName);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        scanButton = (RobotoButton)findViewById(R.id.scan_button);

        mRipplePulseLayout = (RipplePulseLayout)findViewById(R.id.layout_ripplepulse);


        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        scanNfc();
    }

    public void scanNfc() {

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // getDefaultAdapter returns null on devices without NFC, and that null then turns both
        // dispatch calls into no-ops.
        if (nfcAdapter == null) {
            Log.d("TESTNFC", "NFC is not available");

        } else {
            // Registers for Android Beam pushes, but createNdefMessage returns null, so nothing is
            // pushed.
            nfcAdapter.setNdefPushMessageCallback(this, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRipplePulseLayout.startRippleAnimation();


        enableNfcForegroundDispatch();


    }

    private void enableNfcForegroundDispatch() {
        if (nfcAdapter == null) {
            return;
        }
        // SINGLE_TOP on an intent for this activity's own class delivers a tag to the running
        // instance via onNewIntent instead of starting a new one; null filters and tech lists take
        // every tag.
        PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        nfcAdapter.enableForegroundDispatch(this, intent, null, null);
    }

    public void readFromIntent(Intent intent) {

        String action = intent.getAction();

        // One failure event is prepared up front and submitted from both failure branches: an
        // unrelated action, or a tag whose first record yields no URI.
        KinesisEventLog nfcScanFailureEventLog = new KinesisEventLog();
        nfcScanFailureEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.NFC_SCAN_FAILURE.getValue());

        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {


            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            String urlString = null;
            if (rawMsgs != null && rawMsgs.length > 0) {
                // Only the first record of the first NDEF message is read; toUri returns null when
                // that record does not encode a URI, which counts as a failure.
                NdefMessage msg = (NdefMessage) rawMsgs[0];
                NdefRecord record = msg.getRecords()[0];
                Uri uri = record.toUri();
                urlString = uri != null ? uri.toString() : null;
            }

            if(urlString != null)
            {


                openDeepLink(urlString);

                KinesisEventLog scanSuccessEventLog = new KinesisEventLog();
                scanSuccessEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.NFC_SCAN_SUCCESS.getValue());
                if (urlString != null) {
                    scanSuccessEventLog.addBodyParam("url", urlString);
                }
                scanSuccessEventLog.saveAndSubmit();

            }else
            {
                nfcScanFailureEventLog.saveAndSubmit();
            }
        }else
        {

            nfcScanFailureEventLog.saveAndSubmit();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (nfcAdapter != null) {
            // Dispatch must be off before the activity leaves the foreground, mirroring the enable
            // in onResume.
            nfcAdapter.disableForegroundDispatch(this);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readFromIntent(intent);

    }


    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        return null;
    }
}
