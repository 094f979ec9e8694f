/*
 * Shows the inbox as a list of conversation threads, one per other user, built by grouping the
 * messages held in app.appInbox. bindUI draws from that cache when app.AppInboxLastMessage is
 * above 0 and then asks the server for messages in the background. A pull-to-refresh resets
 * AppInboxLastMessage to 0, so the next reply replaces the whole cache instead of being added to
 * it. Tapping a row opens a ThreadActivity fragment for that user and marks the thread's received
 * messages read. Long-pressing a row deletes the thread on the server and then removes it from the
 * cache. Every path ends by rebuilding app.loggedUserData.Messages with getInboxModel and giving
 * the list a new InboxAdapter.
 */
package com.galrador.android;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.ODResponseOfBoolean;
import com.EvbeVex.ODatingServices.ODResponseOfPagedDataResponseOfPrivateMessageEntity;
import com.EvbeVex.ODatingServices.PrivateMessageEntity;
import com.EvbeVex.ODatingServices.VectorPrivateMessageEntity;
import com.galrador.android.Adapters.InboxAdapter;
import com.galrador.android.Objects.MessagesData;
import com.galrador.android.UIObjects.PullToRefreshBase;
import com.galrador.android.UIObjects.PullToRefreshListView;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.Utils;
import com.galrador.android.Utilities.XMLParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

public class MessagesActivity extends BaseFragement{
	View v;
	PullToRefreshListView list;
	XMLParser parser;
	/**
	 * Set to true at the end of bindUI; onHiddenChanged reloads from the cache only once this is
	 * set.
	 */
	Boolean created;
	ProgressDialog dialogLoading;
	InboxAdapter adapter;
	Vector<MessagesData> messagesData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_messages, container, false);
		bindUI();
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Title = getString(R.string.menu_inbox);
		analyticName = "/Inbox";
	}
	
	
	/**
	 * When the fragment is shown again, the list is redrawn from the cache without a server call,
	 * so read flags set while a thread was open appear.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (created){
				loadDataFromCache(false);
			}
			
		}
	}

	private void bindUI() {
		messagesData = new Vector<MessagesData>();
		list = (PullToRefreshListView) v.findViewById(R.id.listInbox);
		registerForContextMenu(list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The list position minus one indexes app.loggedUserData.Messages, the same vector
				// the adapter shows; the context menu uses the same shift.
				Vector<PrivateMessageEntity>  currenct = app.loggedUserData.Messages.get(position-1).messages;
				// set all messages as Read
				for (PrivateMessageEntity sMessage : currenct) {
					// Only received messages are flagged. The entities are the same objects held
					// in app.appInbox, because getInboxModel groups them without copying.
					if (!sMessage.isSent){
						sMessage.isRead = true;
					}
				}
				
				// The other party is the recipient of the first message if that message was sent,
				// otherwise its sender; getInboxModel keys threads by the same rule.
				int toUser;
				if (currenct.get(0).isSent){
					toUser = currenct.get(0).toUser;
				}
				else{
					toUser = currenct.get(0).fromUser;
				}
				
				
				// The tag is per user, so an earlier thread fragment for the same user is removed
				// and replaced, not stacked twice.
				String fragId = "fragthread" + toUser;
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();
				ThreadActivity fragment = (ThreadActivity) fragmentManager.findFragmentByTag(fragId);
				// Hiding the current fragment instead of removing it keeps this list alive, and
				// onHiddenChanged runs when it comes back.
				fragmentTransaction.hide(app.activeFragement);
				if (fragment != null) {
					fragmentTransaction.remove(fragment);
				}
				fragment = new ThreadActivity();
				Bundle args = new Bundle();
				 // The "index" argument carries the other user's id, not a list position.
				 args.putInt("index",toUser );
			     fragment.setArguments(args);
			    
				fragmentTransaction.add(R.id.fragment_container, fragment,
						fragId);
				fragmentTransaction.addToBackStack(fragId);
			    Utils.addToNavigationStack(fragment,getActivity());
				fragmentTransaction.commit();
				// Recorded after commit, so the next navigation hides the thread fragment.
				app.activeFragement = fragment;
				app.CurrentPage = 0;
			}
		});
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				list.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL));
				// With 0, the reply in loadXML replaces app.appInbox and saves the cache instead
				// of being added to it.
				app.AppInboxLastMessage = 0;
				loadXML(false);
			}
		});
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tv.setText(getString(R.string.inbox_empty));
		list.setEmptyView(tv);
		// With no cached messages, the fetch starts from 0 and the cache drawing in
		// loadDataFromCache is skipped.
		if (app.appInbox == null || app.appInbox.isEmpty()) {
			app.AppInboxLastMessage = 0;
		}
		loadDataFromCache(true);
		created = true;

	}
	
	
	/**
	 * A positive AppInboxLastMessage is taken to mean the cache holds messages, so only then is
	 * the list drawn from app.appInbox; a server fetch follows when loadFromServer is true.
	 */
	public void loadDataFromCache(Boolean loadFromServer){
		if (app.AppInboxLastMessage > 0) {
			app.loggedUserData.Messages = getInboxModel(app.appInbox);
			adapter = new InboxAdapter(getActivity(),
					app.loggedUserData.Messages);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		if (loadFromServer){
			loadXML(true);
		}
		
	}
	private void loadXML(boolean isFirstTime) {

		

		// GetInbox is called with page 0 and AppInboxLastMessage. The reply is handled on the UI
		// thread in onPostExecute.
		new AsyncTask<String, Void, ODResponseOfPagedDataResponseOfPrivateMessageEntity>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected ODResponseOfPagedDataResponseOfPrivateMessageEntity doInBackground(
					String... params) {
				ODResponseOfPagedDataResponseOfPrivateMessageEntity result = null;
				// The fragment may be detached or the device offline; either way result stays null
				// and only the refresh indicator is stopped.
				if(getActivity() !=null && NetworkHandler.isOnline(getActivity()))
				{
					result = app.service.GetInbox(
							app.appCredentials,
							app.userCredentials, 0,
							app.AppInboxLastMessage);
				}
				return result;
			}

			protected void onPostExecute(
					ODResponseOfPagedDataResponseOfPrivateMessageEntity result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.isSuccess) {
						if (result.data != null) {
							if (result.data.containerData != null
									&& result.data.containerData.size() > 0) {

								// A zero marker means a full reload: the reply becomes the cache
								// and is saved. Otherwise it goes to app.AddNewMessages. An empty
								// reply leaves the list unchanged.
								if (app.AppInboxLastMessage == 0) {
									app.appInbox = result.data.containerData;
									app.saveInboxCache();
								} else {
									app.AddNewMessages(result.data.containerData);
								}
								app.loggedUserData.Messages = getInboxModel(app.appInbox);
								adapter = new InboxAdapter(getActivity(),
										app.loggedUserData.Messages);
								list.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						}
					}

				}
				// Runs on every outcome, including skipped or failed requests, so the pull
				// indicator never stays spinning.
				list.onRefreshComplete();
			};

		}.execute();

	}

	/**
	 * Groups messages by other user id; each group's maxid ends as the msgId of the last message
	 * met for that user in input order. Example: [id 10 from 5, id 12 to 5, id 11 from 7] gives
	 * user 5 with two messages and maxid 12, and user 7 with maxid 11. HashMap order is arbitrary,
	 * so MessagesData's own ordering in Collections.sort decides the row order. Empty input gives
	 * an empty vector.
	 */
	private Vector<MessagesData> getInboxModel(Vector<PrivateMessageEntity> data) {

		Vector<MessagesData> threads;
		if (data.size() > 0) {

			HashMap<Integer, MessagesData> messagesHash = new HashMap<Integer, MessagesData>();
			for (PrivateMessageEntity sMessage : data) {
				int threadId;
				if (sMessage.isSent) {
					threadId = sMessage.toUser;
				} else {
					threadId = sMessage.fromUser;
				}
				if (messagesHash.containsKey(threadId)) {
					messagesHash.get(threadId).messages.add(sMessage);
					messagesHash.get(threadId).maxid = sMessage.msgId;
				} else {
					MessagesData messages = new MessagesData();
					messages.messages = new Vector<PrivateMessageEntity>();
					messages.messages.add(sMessage);
					messages.maxid = sMessage.msgId;
					messagesHash.put(threadId, messages);
				}

			}
			threads = new Vector<MessagesData>(messagesHash.values());
			Collections.sort(threads);
		} else {
			threads = new Vector<MessagesData>();
		}
		return threads;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is added only for the inbox list and has a single item with id 0.
		if (v.getId() == R.id.listInbox) {
			menu.setHeaderTitle(getString(R.string.inbox_delete_title));
			String[] menuItems = { getString(R.string.inbox_delete) };
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		int location = info.position;

		
		// Same one-row shift and same other-party rule as the item click.
		Vector<PrivateMessageEntity>  msgThread = app.loggedUserData.Messages.get(location-1).messages;
		
		int withUserId;	
		if (msgThread.get(0).isSent){
			withUserId = msgThread.get(0).toUser;
		}
		else{
			withUserId = msgThread.get(0).fromUser;
		}
		DeleteMessageThread(withUserId,location);
		
		return false;
	}

	/**
	 * The server deletes the whole conversation with withUserId. On success, every cached message
	 * whose sender or recipient is that user is dropped, the cache is saved and the list rebuilt.
	 * A null reply (offline) or a failed reply shows a retry toast.
	 */
	public void DeleteMessageThread(final int withUserId, int position) {
		new AsyncTask<Void, Void, ODResponseOfBoolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ODResponseOfBoolean doInBackground(Void... params) {
				ODResponseOfBoolean res = null;
				if(NetworkHandler.isOnline(getActivity())){
					res = app.service.DeleteMsgThread(
							app.appCredentials,
							app.userCredentials,
							withUserId);
				}
				return res;
			}

			@Override
			protected void onPostExecute(
					ODResponseOfBoolean result) {
				if (result != null && result.isSuccess) {
					// Matches are gathered first and removed afterwards, because removing from
					// app.appInbox inside its own for-each loop would throw
					// ConcurrentModificationException.
					VectorPrivateMessageEntity toDelete = new VectorPrivateMessageEntity();
					for (PrivateMessageEntity msgtodele : app.appInbox) {
						if (msgtodele.fromUser == withUserId
								|| msgtodele.toUser == withUserId) {
							toDelete.add(msgtodele);
						}
					}
					app.appInbox.removeAll(toDelete);
					app.saveInboxCache();	
					app.loggedUserData.Messages = getInboxModel(app.appInbox);
					adapter = new InboxAdapter(getActivity(),
							app.loggedUserData.Messages);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					NotifyUserHandler.ShowToastMessage(
							getString(R.string.try_agian), getActivity());
				}
			}

		}.execute();

	}
}
