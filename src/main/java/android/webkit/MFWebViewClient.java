package android.webkit;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** The web-view client of the app's article pages: a link the page doesn't handle itself opens outside the app. */
public class MFWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles this link; leave the page as it is.
        }
        return true;
    }
}
