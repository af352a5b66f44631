/*
 * Keeps the body of the last postUrl call for getPostData and loads the URL, so getLastLoadedUrl
 * reports the posted page.
 */
package com.ixtador.slbuiness;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

/**
 * Robolectric does not shadow WebView.postUrl: this records what a screen posts (registered in
 * robolectric.properties) and loads the url as the real one would.
 */
@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {
    private String postData;

    @Implementation
    protected void postUrl(String url, byte[] data) {
        // Decoded as UTF-8; each post replaces the previous body.
        postData = new String(data, StandardCharsets.UTF_8);
        loadUrl(url);
    }

    public String getPostData() {
        return postData;
    }
}
