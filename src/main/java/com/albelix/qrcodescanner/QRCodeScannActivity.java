/*
 * Screen for a code-scanner module that offers NFC reading as an alternative to camera scanning,
 * built on a base scanner activity. onCreate shows the NFC controls only when the device has an
 * NFC adapter and the module enables NFC, or when the screen was opened from the drawer.
 * initNfcScanner then also requires the adapter to be switched on, and it wires a switch that
 * stores "NFC as default" in Config. When that default is already stored, the NFC reader opens as
 * soon as the screen is set up. Scanned codes go to the base class's openDeepLink, and
 * sendKinesisLog records whether the deep-link lookup succeeded or failed.
 */
package com.albelix.qrcodescanner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.devspark.robototextview.widget.RobotoButton;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.home.NFCReader;
import com.albelix.module.QRCodeScanner;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.splash.DeepLinkInfoRequest;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LogManager;
import com.albelix.utils.MFRouter;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.SourceInfo;

/**
 * View references and the boxed NFC flags are fields so that onCreate, initNfcScanner,
 * hideNFCLayout and the click listeners all work on the same state.
 */
public class QRCodeScannActivity extends BaseQRCodeScannerActivity {
    WebView myWebView  = null;
    protected RobotoButton scanButton;
    protected RobotoButton moreInfo;
    protected ImageView nfc;
    protected LinearLayout alwaysUseLayout;
    public LinearLayout nfcSwitchLayout;
    public LinearLayout orLayoutView;
    protected LinearLayout nfcTitleView;
    AlertDialog alertDialog;
    public Switch nfcSwitch;
    /**
     * Both NFC flags start false and stay false when their source is missing or throws, so the NFC
     * layout is hidden by default.
     */
    public Boolean isNfcSupported = false;
    public Boolean isNfcEnabledInCockpit = false;
    NfcAdapter nfcAdapter;
    ProgressBar pb;
    /**
     * A null URL means the module has no more-info page, and initNfcScanner then never shows or
     * wires the more-info button.
     */
    private String moreInfoUrl;
    /**
     * When true, this forces the NFC path on regardless of the module setting (see onCreate).
     */
    public Boolean isFromDrawer = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the scanner layout is already in place when
        // the base class's setup runs.
        setContentView(R.layout.qr_code_scanning_activity);
        super.onCreate(savedInstanceState);
        ActionBarUtils.setActionBar(this, true);
        // The title falls back to "Scanner" when there is no module or it has no name;
        // navigateToNfcReader uses the same fallback for the reader's title.
        if (getModule() != null && getModule().getName() != null)
            getActiveActionBar().setTitle(getModule().getName());
        else
            getActiveActionBar().setTitle("Scanner");
        updateActionBar();

        try {
            // The extra defaults to false when the intent does not carry it.
            isFromDrawer = getIntent().getBooleanExtra("isFromDrawer",false);
        }
        catch (Exception e){
            e.printStackTrace();
        }


        alwaysUseLayout = findViewById(R.id.always_use_layout);
        nfc = findViewById(R.id.nfc_button_img);
        scanButton = findViewById(R.id.scan_button);
        nfcSwitchLayout =  findViewById(R.id.nfc_switch_view);
        nfcSwitch     =  findViewById(R.id.nfc_switch);
        moreInfo = findViewById(R.id.more_info);
        orLayoutView = findViewById(R.id.or_layout_view);
        nfcTitleView = findViewById(R.id.nfc_title_view);


        try {
            myWebView = findViewById(R.id.content);
        }
        catch (Exception e){
            e.printStackTrace();
        }


        try {
            // getDefaultAdapter returns null on hardware without NFC; that null, or an exception
            // leaving the field null, is what marks NFC unsupported below.
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        if(nfcAdapter == null){
            isNfcSupported = false;
        }
        else {
            isNfcSupported = true;
        }



        // Each module getter has its own try block, so a failure reading the NFC flag still lets
        // the more-info URL be read, and the reverse.
        if(getModule() != null) {
            QRCodeScanner module = getModule();
            if(module != null){
                try {
                    isNfcEnabledInCockpit = module.getNfcEnabled();
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    moreInfoUrl = module.getMoreInfoUrl();
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }

        }

        // Opening from the drawer overrides only the module's setting; the device still has to
        // support NFC for the controls to appear.
        if(isFromDrawer){
            isNfcEnabledInCockpit = true;
        }

        // Both conditions must hold. Even then, initNfcScanner can still hide the layout when NFC
        // is switched off in system settings.
        if(isNfcSupported && isNfcEnabledInCockpit ){
            nfc.setVisibility(View.VISIBLE);
            alwaysUseLayout.setVisibility(View.VISIBLE);
            initNfcScanner();
        }
        else {
            hideNFCLayout();
        }


        // The button is made invisible by hideNFCLayout, so it can only be tapped when the NFC
        // controls are shown.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanNfcButtonAction();
            }
        });



    }

    /**
     * GONE removes the separator, switch and title from the layout entirely, while INVISIBLE keeps
     * the space of the icon, buttons and "always use" row so the rest of the screen keeps its
     * position.
     */
    public void hideNFCLayout(){
        orLayoutView.setVisibility(View.GONE);
        nfc.setVisibility(View.INVISIBLE);
        nfcSwitch.setVisibility(View.GONE);
        scanButton.setVisibility(View.INVISIBLE);
        moreInfo.setVisibility(View.INVISIBLE);
        alwaysUseLayout.setVisibility(View.INVISIBLE);
        nfcTitleView.setVisibility(View.GONE);
    }

    public void scanNfcButtonAction(){
        navigateToNfcReader();
    }

   /**
    * Called only after support and module checks pass. The adapter is checked again here because a
    * present adapter can still be disabled by the user.
    */
   public void initNfcScanner(){


       if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
           hideNFCLayout();
       }
       else {
           orLayoutView.setVisibility(View.VISIBLE);
           nfcSwitchLayout.setVisibility(View.VISIBLE);
           // The more-info button appears only when the module supplied a URL.
           if(moreInfoUrl != null) {
               moreInfo.setVisibility(View.VISIBLE);
               moreInfo.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       getMoreInfo();
                   }
               });
           }
           // A stored default opens the NFC reader right away. setChecked runs before the listener
           // below is attached, so restoring the switch state does not write back to Config.
           if(Config.getInstance().isNfcSetAsDefault()){
               nfcSwitch.setChecked(true);
               scanNfcButtonAction();
           }
           else {
               nfcSwitch.setChecked(false);
           }

           // Each toggle stores the choice immediately; it takes effect the next time
           // initNfcScanner runs, not for the current screen.
           nfcSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
               @Override
               public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                   if(b){
                       Config.getInstance().setDefaulAstNfc(true);
                   }
                   else {
                       Config.getInstance().setDefaulAstNfc(false);
                   }
               }
           });
       }
    }

   /**
    * The reader gets the module name under "moduleName", with the same "Scanner" fallback used for
    * this screen's title.
    */
   public void  navigateToNfcReader(){
        Intent nfcIntent = new Intent(this,NFCReader.class);
        if (getModule() != null && getModule().getName() != null)
            nfcIntent.putExtra("moduleName",getModule().getName());
        else
            nfcIntent.putExtra("moduleName","Scanner");
        startActivity(nfcIntent);
   }


   @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

   }

   public void getMoreInfo(){
       // The dialog is kept in alertDialog so the close button can dismiss it. alertDialog is
       // assigned before show(), so it is set before any click can happen.
       AlertDialog.Builder builder = new AlertDialog.Builder(QRCodeScannActivity.this);
       builder.setTitle(R.string.mf_nfc_more_info);
       LayoutInflater inflater = getLayoutInflater();
       View dialogView = inflater.inflate(R.layout.more_info_alert_popup, null);
       builder.setView(dialogView);
       WebView loadmoreinfo = dialogView.findViewById(R.id.webview);
       // pb is a field rather than a local because MyWebViewClient toggles it while pages load;
       // each call replaces it with the newest dialog's bar.
       pb = (ProgressBar)dialogView.findViewById(R.id.prg);
       Button closeButton  =  dialogView.findViewById(R.id.button3);
       pb.setVisibility(View.VISIBLE);
       closeButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               alertDialog.dismiss();
           }
       });
        // Loading starts before the dialog is shown; the progress bar stays visible until
        // onPageFinished hides it.
        loadmoreinfo.setWebViewClient(new QRCodeScannActivity.MyWebViewClient());
       loadmoreinfo.loadUrl(moreInfoUrl);
       alertDialog = builder.create();
       alertDialog.show();
       // The dialog is sized from this activity's visible frame after show(). For example, a
       // 1080x1920 frame gives 972 wide (x0.9) by 1536 high (x0.8).
       Rect displayRectangle = new Rect();
       Window window = getWindow();
       window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
       float widthMultiplier = .9f;
       float heightMultiplier = .8f;
       alertDialog.getWindow().setLayout((int)(displayRectangle.width() * widthMultiplier),(int) (displayRectangle.height() * heightMultiplier));
   }
    @Override
    protected void didScannedQRCode(String code)  {
        openDeepLink(code);
        LogManager.logEvent(new SourceInfo(Integer.valueOf(6), code), ServerLogRequest.EventType.CODE_SCAN, getModule());
    }


    @Override
    public void sendKinesisLog(BaseApiClient client, DeepLinkInfo deepLinkInfo, MFResponseError error) {
        if (deepLinkInfo != null) {
            // The success path builds a new event and records success true with status 200 as
            // fixed values, rather than reading them from the client.
            KinesisEventLog eventLog = new KinesisEventLog();
            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.CODE_SCAN_SUCCESS.getValue());
            eventLog.addHeaderParam("sourceTypeId", new Integer(EventSourceType.CODE_SCAN.getValue()));
            eventLog.addHeaderParam("sourceId", null);
            eventLog.addBodyParam("url", deepLinkInfo.getDeepLinkUrl());


            eventLog.addApiParam("url", client.getUrl());
            eventLog.addApiParam("duration", client.getExecutionTime());

            // request method 1 is POST
            if (client.getRequestMethod() == 1) {
                // For POST the client's postParams go under "body"; for other methods the same map
                // goes under "params", with the other key set to null.
                eventLog.addApiParam("body", client.postParams);
                eventLog.addApiParam("params", null);
            } else {
                eventLog.addApiParam("body", null);
                eventLog.addApiParam("params", client.postParams);
            }


            eventLog.addApiParam("success", true);
            eventLog.addApiParam("httpStatus", 200);

            eventLog.save();
            eventLog.submit();
        } else {
            // The failure path takes its event from getEventLogger() instead of constructing one.
            // A null client is allowed here: the event then carries only the header fields, with
            // no API details or error.
            KinesisEventLog eventLog = getEventLogger();
            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.CODE_SCAN_FAILURE.getValue());
            eventLog.addHeaderParam("sourceTypeId", new Integer(EventSourceType.CODE_SCAN.getValue()));
            eventLog.addHeaderParam("sourceId", null);


            if (client != null) {
                eventLog.addApiParam("url", client.getUrl());
                eventLog.addApiParam("duration", client.getExecutionTime());

                // The same method check is used as on the success path, so both event types lay
                // out body and params the same way.
                if (client.getRequestMethod() == 1) {
                    eventLog.addApiParam("body", client.postParams);
                    eventLog.addApiParam("params", null);
                } else {
                    eventLog.addApiParam("body", null);
                    eventLog.addApiParam("params", client.postParams);
                }

                eventLog.setApiError(error);
            }
            eventLog.save();
            eventLog.submit();
        }
    }

    @Override
    protected void initScanner(Bundle savedInstanceState) {
        // The base initialization runs first, so title_view is then overwritten with the scan
        // prompt text.
        super.initScanner(savedInstanceState);
        TextView textView = ((TextView) findViewById(R.id.title_view));
        textView.setText(R.string.mf_qr_scan_alert_message);
    }

    @Override
    public QRCodeScanner getModule() {
        // The base module is cast to QRCodeScanner, so a module of any other type throws
        // ClassCastException here.
        return  (QRCodeScanner) super.getModule();
    }

    @Override
    protected void didFailedToOpenAppLink(MFResponseError error) {
        super.didFailedToOpenAppLink(error);
        barcodeScannerView.resume();
        didScannedOnce = false;
    }

    private void getDeepLinkInfo(String url) {
        showProgressWheel();
        DeepLinkInfoRequest deepLinkInfoRequest = new DeepLinkInfoRequest(new BaseApiClient.Listener<DeepLinkInfo>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, final DeepLinkInfo object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        hideProgressWheel(false);
                        SourceInfo sourceInfo = new SourceInfo(Integer.valueOf(6), object.getDeepLinkUrl());
                        LogManager.logEvent(sourceInfo, ServerLogRequest.EventType.CODE_SCAN, getModule());
                        openAppLink(getModule(), object, sourceInfo, false);

                        openWebModule(object.getAppUrl());

                        isWeightingForResponse = false;
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, final MFResponseError error) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (isActivityDestroyed()) {
                            return;
                        }
                        try {
                            hideProgressWheel(true);
                            barcodeScannerView.resume();
                            if (error.getCode() == 1004) {
                                error.setTitle(getString(R.string.scanned_code_not_found_titile));
                                error.setDescription(getString(R.string.scanned_code_not_found_message));
                            }

                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(QRCodeScannActivity.this);
                                builder.setMessage(error.getDescription()).setTitle(error.getTitle());

                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        isWeightingForResponse = false;
                                    }
                                });

                                AlertDialog dialog = builder.create();

                                dialog.show();
                            } catch (WindowManager.BadTokenException e) {
                                return;
                            }
                        } catch (NullPointerException e) {
                            return;
                        }
                    }
                });
            }
        });

        deepLinkInfoRequest.addParam("url", url);
        deepLinkInfoRequest.fire();

        isWeightingForResponse = true;
    }

    private void openWebModule(String url) {
        Intent intent = MFRouter.getActivityFromUrl(this, null, url);
        if (intent != null) {
            try {
                updateCommonExtras(intent);
            } catch (NullPointerException e) {
            }

            startActivityForResult(intent, 112);
        } else {
            if (barcodeScannerView != null) {
                barcodeScannerView.resume();
            }
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_internal_link), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();
        }
    }
    /**
     * Keeps every link inside the dialog's WebView and drives the spinner: it is shown when a new
     * URL starts loading and hidden when a page finishes.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL is loaded into the same view, and returning true tells the WebView the load
            // is already handled, so no external browser opens.
            view.loadUrl(url);
            if(pb.getVisibility() == View.GONE){
                pb.setVisibility(View.VISIBLE);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("on finish");
            // The check avoids redundant visibility changes when several page-finished callbacks
            // arrive for one navigation.
            if(pb.getVisibility() == View.VISIBLE){
                pb.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
