package com.albelix.myfitapplib.gs;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.albelix.myfitapplib.model.gs.GSPaymentSuccessType;

/**
 * The bridge the GS payment page calls when the payment ends ({@code NativeBridge.paymentResult(status, title,
 * message)}, status {@code success}, {@code failed} or {@code aborted}): the payment screen logs the outcome and
 * closes, handing status, title and message back to the screen that opened it.
 */
public class GSPaymentWebViewJavascriptBridge {
    private final GSActivityPayment activity;

    public GSPaymentWebViewJavascriptBridge(GSActivityPayment activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void paymentResult(final String status, final String title, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GSPaymentSuccessType type = GSPaymentSuccessType.getFromString(status);
                if (type == GSPaymentSuccessType.SUCCESS) {
                    activity.sendPaymentSuccessEvent();
                } else if (type == GSPaymentSuccessType.FAILED) {
                    activity.sendPaymentFailureEvent(title, message);
                } else {
                    activity.sendPaymentAbortedEvent(title, message);
                }
                Intent result = new Intent();
                result.putExtra("status", type != null ? status : GSPaymentSuccessType.ABORTED.getToString());
                result.putExtra("title", title);
                result.putExtra("message", message);
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        });
    }
}
