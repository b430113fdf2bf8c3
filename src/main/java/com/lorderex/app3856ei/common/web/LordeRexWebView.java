package com.lorderex.app3856ei.common.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

/**
 * The web app's WebView: JavaScript and DOM storage on, links open inside it, and each page's
 * start and finish reported to the loading listener.
 */
public class LordeRexWebView extends WebView {

    public interface LoadingListener {
        /**
         * @param error null unless the main frame failed to load
         */
        void onLoadingChanged(String url, boolean isLoading, @Nullable String error);
    }

    @Nullable
    private LoadingListener loadingListener;

    @Nullable
    private String error;

    @SuppressLint("SetJavaScriptEnabled")
    public LordeRexWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // A later setWebViewClient call would replace this client and end the loading reports.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cleared before the start is reported, so the start carries null and a failure of
                // an earlier page is not reported with this one.
                error = null;
                notifyLoading(url, true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Carries any error received since the start. In the tests, onReceivedError comes
                // between start and finish.
                notifyLoading(url, false);
            }

            /**
             * WebView calls this form for main frame errors only.
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the description is kept, and a later error replaces an earlier one.
                error = description;
            }
        });
    }

    public void setLoadingListener(@Nullable LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * Goes back in the history when it can.
     *
     * @return whether back was handled here
     */
    public boolean onBackPressed() {
        // Returns false when there is no history left, so the caller can close the screen.
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * Events that arrive before a listener is set are lost.
     */
    private void notifyLoading(String url, boolean isLoading) {
        if (loadingListener != null) {
            loadingListener.onLoadingChanged(url, isLoading, error);
        }
    }
}
