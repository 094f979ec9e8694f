/*
 * Shows a web page whose URL comes from the fragment's arguments, with JavaScript enabled, and
 * titles the screen by comparing that URL with the site and Facebook addresses. A loading dialog
 * opens when a page starts and closes when it finishes; if it is still showing when the view is
 * destroyed, it is closed then.
 */
package com.galrador.android;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrador.android.Objects.Consts;

public class WebViewActivity extends BaseFragement {
	String urlLoad;
	ProgressDialog dialogLoading;
	View v;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_webview, container, false);		   
		
		urlLoad = getArguments().getString("url");
		// Any URL that matches neither the site nor Facebook gets the contact title.
		if(urlLoad.equals(getString(R.string.site_url))){
			Title = getString(R.string.menu_site);
		}else if(urlLoad.equals(Consts.FB_URL)){
			Title = getString(R.string.menu_facebook);
		}else{
			Title = getString(R.string.menu_contact);
		}
		
		// The analytics name reuses whichever title was chosen.
		analyticName = Title;
		
		bindUI();
	
		return v;
	}
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A page still loading leaves its dialog open; it goes with the view.
		if(dialogLoading != null && dialogLoading.isShowing())
			dialogLoading.dismiss();
	}
	 
	private void bindUI(){
		 
		WebView webView = (WebView)v.findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(urlLoad);
        webView.setWebViewClient(new WebViewClient() {
        	@Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Redirects and in-page navigations each start a page, so this check keeps only
                // one dialog open.
                if(dialogLoading == null || !dialogLoading.isShowing())
                	dialogLoading = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.downloading_data), true);
            }
        	
        	@Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(dialogLoading != null && dialogLoading.isShowing()){
                	dialogLoading.dismiss();
                	// Cleared so that the next page start opens a fresh dialog.
                	dialogLoading = null;
                }
            }
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default returns false, so links load inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
		
	}
	
	
}
