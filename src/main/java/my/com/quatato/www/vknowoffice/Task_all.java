/*
 * Shows the sCwebsite + "/task_all" page in a full-screen web view with JavaScript, DOM storage
 * and zoom controls on. A plain WebViewClient keeps link navigation inside the view. The back key
 * walks the page history before it closes the screen, the up arrow closes the screen at once, and
 * every resume reloads the page.
 */
package my.com.quatato.www.vknowoffice;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

public class Task_all extends FragmentActivity {

    WebView wv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_all);
        // Needs a theme that gives a platform action bar, because getActionBar returns null
        // without one.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        wv = findViewById(R.id.webview);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);

        final WebSettings webSettings = wv.getSettings();

        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        // A default WebViewClient keeps clicked links loading in this view instead of handing them
        // to another app.
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.requestFocus(View.FOCUS_DOWN);
        // Appending "QuatatoOffice" tags every request from this web view with that marker.
        wv.getSettings().setUserAgentString(wv.getSettings().getUserAgentString() + " " + "QuatatoOffice");
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(
                    WebView view,
                    String url,
                    String message,
                    JsResult result)
            {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Back steps through the page history and closes the screen only when there is none.
        // Only back is consumed; every other key goes on to the page.
        wv.setOnKeyListener((v, keyCode, event) -> {

            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    if(wv.canGoBack()) {
                        wv.goBack();
                    } else {
                        finish();
                    }
                }
            }
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        // The page path is appended straight to the configured site address.
        wv.loadUrl(MainActivity.sCwebsite + "/task_all");
    }

    // We need to react to the menu item being selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // onResume also runs right after onCreate, so the page is reloaded just after its first
        // load and again whenever the screen comes back into view.
        wv.reload();
    }
}
