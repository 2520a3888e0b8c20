package co.ronash.pushe.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.ronash.pushe.Constants;

/**
 * Shows the page of a {@link co.ronash.pushe.action.actions.DownloadAndWebviewAction}
 */
public class WebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // the page's links open here, not in a browser
        webView.setWebViewClient(new WebViewClient());
        // The url is read from the intent that started this activity.
        webView.loadUrl(getIntent().getStringExtra(Constants.getVal("")));
        setContentView(webView);
    }
}
