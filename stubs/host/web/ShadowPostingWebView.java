// Stand-in for the WebView's renderer, which Robolectric lacks: Robolectric records the
// address a page loads but drops a form post. Here a post is recorded as a load of its
// address, and its body is kept, so a run ends in what the page was sent.
package web;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {
    private String lastPostData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        loadUrl(url);
        lastPostData = new String(postData, StandardCharsets.UTF_8);
    }

    public String getLastPostData() {
        return lastPostData;
    }
}
