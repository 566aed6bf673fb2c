/*
 * Stand-in for the TV's web engine under Robolectric, which renders nothing and runs no
 * JavaScript: a javascript: URL is handed to the page (getLastEvaluatedJavascript) and, as in a
 * real WebView, leaves the page's URL as it was.
 */
package com.vellatro.host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class TvWebView extends ShadowWebView {

    @Implementation
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            super.loadUrl(url);
        }
    }
}
