/*
 * Shows up to four web pages handed over in the launching intent's extras inside a WebView, with a
 * Next button that cycles through them. onCreate cancels the notification named in the extras,
 * stores the page addresses and count in static fields, sets up the WebView, and wires the
 * back-key and Next handlers that read those same fields. Because the fields are static, onCreate
 * resets the counters before reading the extras.
 */
package my.com.quatato.www.vknowoffice;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class webview extends AppCompatActivity {
    private static String mUrl = "";
    private static String mUrl2 = "";
    private static String mUrl3 = "";
    private static String mUrl4 = "";
    /**
     * pNitm is the page now shown, from 1 to pNttlitm; pNttlitm is the page count the Next button
     * cycles over.
     */
    private static int pNitm = 1;
    private static int pNttlitm = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Website");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // requireNonNull throws if the intent has no extras; a missing notificationID reads as 0.
        mNotificationManager.cancel(Objects.requireNonNull(getIntent().getExtras()).getInt("notificationID"));
        // Page state is static, so start each new screen from the first page
        pNitm = 1;
        pNttlitm = 1;
        mUrl = getIntent().getExtras().getString("Curl");
        mUrl2 = getIntent().getExtras().getString("Curl2");
        // Each later check overwrites the count, so it becomes the highest index whose extra is
        // present.
        if (mUrl2 != null) {
            pNttlitm = 2;
        }
        mUrl3 = getIntent().getExtras().getString("Curl3");
        if (mUrl3 != null) {
            pNttlitm = 3;
        }
        mUrl4 = getIntent().getExtras().getString("Curl4");
        if (mUrl4 != null) {
            pNttlitm = 4;
        }
        // Ctitle2 is used only when Ctitle is absent.
        actionBar.setTitle(getIntent().getExtras().getString("Ctitle", getIntent().getExtras().getString("Ctitle2")));
        final WebView view = findViewById(R.id.webview);

        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
        WebSettings webSettings = view.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        view.setWebViewClient(new WebViewClient());

        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        String useragent = view.getSettings().getUserAgentString();
        // Appends a token to the default user agent string sent with every request from this view.
        useragent = useragent+" QuatatoOffice";
        view.getSettings().setUserAgentString(useragent);
        view.setWebChromeClient(new WebChromeClient());

        view.setOnKeyListener((v, keyCode, event) -> {
            // Back first steps through the WebView history and only closes the screen once there
            // is nothing to go back to.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (view.canGoBack()) {
                        view.goBack();
                    } else {
                        finish();
                    }
                    return true;
                }
            }
            // Back key-up events are also consumed, so the activity never handles back itself.
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        Button btnNext = findViewById(R.id.btnNext);
        // The button stays hidden for a single page.
        if (pNttlitm > 1) {
            btnNext.setVisibility(View.VISIBLE);
        }
        btnNext.setOnClickListener(
                v -> {
                    // With pNttlitm 3, successive clicks load pages 2, 3, then wrap to 1.
                    ++pNitm;
                    if (pNitm > pNttlitm) {
                        pNitm = 1;
                    }
                    switch (pNitm) {
                        case 1:
                            view.loadUrl(mUrl);
                            break;
                        case 2:
                            view.loadUrl(mUrl2);
                            break;
                        case 3:
                            view.loadUrl(mUrl3);
                            break;
                        case 4:
                            view.loadUrl(mUrl4);
                            break;
                    }
                }
        );

        // If the first extra contains a closing html tag past its start, it is treated as markup
        // and rendered directly rather than fetched as an address.
        if (mUrl.indexOf("</html>") > 0) {
            view.loadData(mUrl, "text/html", null);
        } else {
            view.loadUrl(mUrl);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow enabled on the toolbar closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
