/*
 * Public group chat page. Creating the view joins the chat hub group and asks for the group count;
 * hiding the page leaves the group and showing it again rejoins. Outgoing text goes out through
 * the hub broadcast. Incoming messages are added through addNewMsgs to the vector the
 * ThreadAdapter shows, and updateChatOnline shows the online total. The two right toolbar buttons
 * open a user list filtered by gender.
 */
package com.galrador.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.PrivateMessageEntity;
import com.EvbeVex.ODatingServices.VectorPrivateMessageEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.galrador.android.Adapters.ThreadAdapter;
import com.galrador.android.UIObjects.PullToRefreshBase;
import com.galrador.android.UIObjects.PullToRefreshListView;
import com.galrador.android.Utilities.Utils;
import com.galrador.android.interfaces.IFrgamentNavBarEvents;

import java.util.Vector;

public class ChatActivity extends BaseFragement implements IFrgamentNavBarEvents {

	
	ThreadAdapter adapter;
	static Uri imageUri;
	TextView tvOnline;
	public Vector<PrivateMessageEntity> data;
	ProgressDialog dialogLoading;
	PrivateMessageEntity sendImageMessage;
	View v;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_group_chat, container, false);
		// Registers this page as the receiver of the host toolbar's button events.
		ToolBarEvents=this;
		// Drawables that the host reads for the two top buttons.
		TopImg1Drawable=getResources().getDrawable(R.drawable.onmale);
		TopImg2Drawable=getResources().getDrawable(R.drawable.onfemale);
		// These hub calls run each time the view is created, and again on every re-show in
		// onHiddenChanged.
		app.chatHub.JoinAGroupInvoke();
		app.chatHub.GetGroupCountInvoke();
		bindUI();
		return v;
	}

	private void bindUI() {
		// Set here instead of in onCreate. This still runs from onCreateView, before onResume
		// reads it.
		analyticName="/Chat";
		Title=getString(R.string.chat_title);
		Button btnSend = (Button) v.findViewById(R.id.btn_privateChat_send);
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
							
				sendMessage(v,false);
			}
		});
		
		// Created before the adapter, which keeps this same vector.
		data=new Vector<PrivateMessageEntity>();
		list =  (PullToRefreshListView)v.findViewById(R.id.listThread);
		this.registerForContextMenu(list);
		// Only pulling from the top is allowed.
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list.getRefreshableView().setDivider(null);
		list.getRefreshableView().setDividerHeight(0);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			}
		});		
		adapter=new ThreadAdapter(this.getActivity(), data);
		list.setAdapter(adapter);
		tvOnline=(TextView)v.findViewById(R.id.tvChatOnline);
		
		
	}
	
	PullToRefreshListView list;
	
	public void sendMessage(View sender,Boolean extra) {
		
		Button btnSend = (Button) v.findViewById(R.id.btn_privateChat_send);
		EditText txtContent = (EditText) v.findViewById(R.id.private_chat_et_message);
		
		String content= txtContent.getText().toString();
		// With empty text and extra false nothing is sent; passing extra true sends even an empty
		// string.
		if(content.length()>0 || extra){
			// The button is disabled only for the length of the invoke call, and the field is
			// cleared afterwards.
			btnSend.setEnabled(false);
			app.chatHub.BroadcastMessageToAllInvoke(content);
			btnSend.setEnabled(true);
			txtContent.setText("");
			
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        // Hides the keyboard that was opened for the text field.
	        imm.hideSoftInputFromWindow(txtContent.getWindowToken(), 0);
	        Utils.AnalyticEvent("ChatSendMessage");
		}
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			app.chatHub.RemoveFromAGroupInvoke();	
		}else{
			app.chatHub.JoinAGroupInvoke();
			app.chatHub.GetGroupCountInvoke();
		}
		
	}

	public void addNewMsgs(VectorPrivateMessageEntity containerData) {
		
		// Appends the messages in the order given, after the ones already held.
		for (PrivateMessageEntity newdatamsg : containerData) {		
			data.add(newdatamsg);
		}
	}
	
	public void updateChatOnline(){
		// Formats the hub's latest total into the total_chat string.
		tvOnline.setText(String.format(getString(R.string.total_chat),app.chatCount.Total));
	}

	@Override
	public void buttonRight1ClickedEvent() {
		Utils.AnalyticEvent("ChatMen");
		openChatUsers(WS_Enums.EnumProfileGender.Man);
	}

	@Override
	public void buttonRight2ClickedEvent() {
		Utils.AnalyticEvent("ChatWomen");
		openChatUsers(WS_Enums.EnumProfileGender.Woman);
	}
	
	/**
	 * Hides the current page and removes any user list already added under the same tag, so only
	 * one exists. It then adds a new list with its arguments and puts it on the back stack.
	 * Afterwards it records the new list as the app's active page, with page 0, and pushes it onto
	 * the navigation stack.
	 */
	private void openChatUsers(WS_Enums.EnumProfileGender gender){
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.hide(app.activeFragement);
		UserSmallResultActivity fragment = ((UserSmallResultActivity) fragmentManager.findFragmentByTag("fragmchatusers"));
		if (fragment != null) {
			fragmentTransaction.remove(fragment);
		}
		fragment = new UserSmallResultActivity();
		Bundle b = new Bundle();
		b.putString("user_small_result_type", "chat_users");
		// The list is filtered by the gender's numeric code.
		b.putInt("small_user_asset", gender.getCode());
		fragment.setArguments(b);
		fragmentTransaction.add(R.id.fragment_container, fragment, "fragmchatusers");
		fragmentTransaction.addToBackStack("fragmchatusers");
		fragmentTransaction.commit();
		// Recorded so that the next navigation hides this new list instead of the chat page.
		app.activeFragement = fragment;
		app.CurrentPage = 0;
		Utils.addToNavigationStack(fragment,getActivity());
	}
	
}
