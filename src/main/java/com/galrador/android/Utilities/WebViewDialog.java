/*
 * Shows either a page loaded from a URL or an inline HTML string in a dialog with no title bar,
 * whose OK image dismisses it. JavaScript is enabled and text defaults to UTF-8.
 */
package com.galrador.android.Utilities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galrador.android.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewDialog extends Dialog 
{
	WebView webview;
	@SuppressLint("SetJavaScriptEnabled")
	public WebViewDialog(Context context,String data,boolean isUrl)
	{
		super(context,R.style.CustomStyle);

		boolean isShowButton=true;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		this.setContentView(R.layout.dialog_webview_dialog);
		
		ImageView btnOk = (ImageView)findViewById(R.id.btn_PurpleDialogOK);
		
		if(isShowButton)
		{
			btnOk.setVisibility(View.VISIBLE);
			btnOk.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{					
					WebViewDialog.this.dismiss();
				}
			});
		}
		else
			btnOk.setVisibility(View.INVISIBLE);
	
		
		webview = (WebView)findViewById(R.id.w_eula_webView);		
		webview.setBackgroundColor(Color.TRANSPARENT); 		
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		
		// isUrl picks the load path: true treats data as an address to fetch, false as HTML markup
		// passed with a UTF-8 charset.
		if(isUrl)
		{
			webview.loadUrl(data);
		}
		else
		{
			webview.loadData(data, "text/html; charset=utf-8", "UTF-8");
		}
		
	}
	
	/**
	 * Replaces the page currently shown; webview is set in the constructor, so this works on any
	 * built dialog.
	 */
	public void loadUrl(String url)
	{
		webview.loadUrl(url);
	}
}
