package com.galrador.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.AppSettingsEntity;
import com.galrador.android.Utilities.Utils;

/**
 * Screen for calling the phone chat line. It shows the price only when a region setting for it
 * exists.
 */
public class PhoneChatActivity extends BaseFragement 
{

	View rootView; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		 rootView=inflater.inflate(R.layout.activity_phone_chat, container,false);
		 
		bindUI();
		return rootView;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Title = getString(R.string.menu_phone);
		analyticName="/PhoneChat";
	}
	private void bindUI()
	{
		Button btnChat=(Button)rootView.findViewById(R.id.btn_phone_call);
		TextView txtPhonePrice=(TextView)rootView.findViewById(R.id.txtChatPhonePrice);
		// Without a ChatPhonePrice setting, the price label is hidden rather than left blank.
		AppSettingsEntity phonePrice= Utils.GetSettingByKeyWithRegion("ChatPhonePrice", app);
		if (phonePrice!=null)
		{
			txtPhonePrice.setVisibility(View.VISIBLE);
			txtPhonePrice.setText(String.format(getString(R.string.phone_chat_price), phonePrice.value));
		}
		else
		{
			txtPhonePrice.setVisibility(View.GONE);
		}
		
		btnChat.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				
				// The number is read again on each click. With no ChatPhone setting, the click
				// does nothing. ACTION_CALL dials directly and needs the CALL_PHONE permission: while
				// it is not granted (only possible from Android 6 on) it is asked for instead, and the
				// next click calls.
				AppSettingsEntity phone=Utils.GetSettingByKeyWithRegion("ChatPhone", app);
				if (phone!=null)
				{
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone.value));
					if (getActivity().checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
						getActivity().requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 0);
					else
						startActivity(intent);
				}
				
			}
		});
	}

}
