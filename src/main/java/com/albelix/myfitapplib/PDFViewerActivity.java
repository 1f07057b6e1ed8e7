package com.albelix.myfitapplib;

import android.os.Bundle;

import com.albelix.module.WebModule;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.PDFTools;

/**
 * Shows the PDF a web module links to, in the device's PDF viewer (or online when there is none).
 */
public class PDFViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PDFTools.showPDFUrl(this, ((WebModule) getModule()).getWebViewUrl());
        finish();
    }
}
