/*
 * Shows an advertisement banner full screen in a WebView, loading either a URL or inline HTML
 * taken from the application's banner object. The close button appears only after a page load
 * finishes, link taps are handed to an external viewer, and the back key does nothing. RemindTask
 * is a countdown that decrements time on the UI thread, shows it, and finishes the screen when it
 * reaches zero.
 */
package com.galrador.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrador.android.Utilities.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityBannerWebView extends Activity {
    private OneDateApplication app;
    ImageView cancel;
    /**
     * Seconds left in the countdown; RemindTask closes the screen when this reaches exactly zero.
     */
    int time;
    Timer timer;
    TextView txtTimer;
    TextView txtTitle;
    WebView webView;

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bannerwebview);
        // The cast requires the application class to be OneDateApplication, whose banner holds the
        // content to show.
        this.app = (OneDateApplication) getApplication();
        this.webView = (WebView) findViewById(R.id.webView);
        this.cancel = (ImageView) findViewById(R.id.btnCancel);
        // The close button keeps its layout space but stays hidden until the
        // page has finished loading.
        this.cancel.setVisibility(View.INVISIBLE);
        this.txtTimer = (TextView) findViewById(R.id.txtTimer);
        this.txtTitle = (TextView) findViewById(R.id.txtWebViewTitle);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // The countdown text takes no space.
        this.txtTimer.setVisibility(View.GONE);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Together with the wide viewport, this scales the page so its full width fits the screen.
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The banner can only be closed once a page load completes.
                ActivityBannerWebView.this.cancel.setVisibility(View.VISIBLE);
            }

            // Links inside the banner open in an external viewer
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link itself, so the banner
                // stays on screen while the external app opens it.
                ActivityBannerWebView.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        this.txtTitle.setText(R.string.title_advertisement);
        // A URL in value wins; the HTML in extra is used only when value is empty, and if both are
        // empty nothing is loaded.
        if (!Utils.IsNullOrEmptyString(this.app.banner.value)) {
            this.webView.loadUrl(this.app.banner.value);
        } else if (!Utils.IsNullOrEmptyString(this.app.banner.extra)) {
            // Inline markup is rendered as UTF-8 HTML with an empty base URL.
            this.webView.loadDataWithBaseURL("", this.app.banner.extra, "text/html", "UTF-8", "");
        }
        this.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only exit the screen offers, since back is ignored.
                ActivityBannerWebView.this.finish();
            }
        });
    }

    // Back is ignored; the banner is closed with the cancel button
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Countdown that closes the screen when it reaches zero
    class RemindTask extends TimerTask {
        @Override
        public void run() {
            // Timer ticks run on a background thread, so the view updates and finish are posted to
            // the UI thread.
            ActivityBannerWebView.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Starting from 3, three ticks show 2, then 1, then 0, and the third tick
                    // closes the screen.
                    ActivityBannerWebView.this.time--;
                    ActivityBannerWebView.this.txtTimer.setText(String.valueOf(5));
                    if (ActivityBannerWebView.this.time == 0) {
                        ActivityBannerWebView.this.txtTimer.setText(String.valueOf(ActivityBannerWebView.this.time));
                        // Cancelling stops further ticks, so finish is not reached again.
                        ActivityBannerWebView.this.timer.cancel();
                        if (ActivityBannerWebView.this != null) {
                            ActivityBannerWebView.this.finish();
                            return;
                        }
                        return;
                    }
                    ActivityBannerWebView.this.txtTimer.setText(String.valueOf(ActivityBannerWebView.this.time));
                }
            });
        }
    }
}
