/*
 * Shows one private-message conversation with the user whose id comes in the fragment arguments,
 * and lets the signed-in user send text or images and delete messages. bindUI picks the source:
 * the cached inbox thread, or a server fetch through loadXML when the "refresh" argument is
 * non-zero. Both paths go through getCurrentThread, which sets the shared data vector and fires
 * setThreadAsRead. Images go through an order of steps: buttonRight1ClickedEvent builds
 * sendImageMessage, CaptureClick or GalleryClick starts a picker, and onActivityResult stores the
 * encoded image before calling sendMessage with extra set.
 */
package com.galrador.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.EvbeVex.ODatingServices.ODResponseOfBoolean;
import com.EvbeVex.ODatingServices.ODResponseOfPagedDataResponseOfPrivateMessageEntity;
import com.EvbeVex.ODatingServices.ODResponseOfPrivateMessageEntity;
import com.EvbeVex.ODatingServices.PrivateMessageEntity;
import com.EvbeVex.ODatingServices.VectorPrivateMessageEntity;
import com.galrador.android.Adapters.ThreadAdapter;
import com.galrador.android.Objects.MessagesData;
import com.galrador.android.UIObjects.PullToRefreshBase;
import com.galrador.android.UIObjects.PullToRefreshListView;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.Utils;
import com.galrador.android.Utilities.XMLParser;
import com.galrador.android.interfaces.IFrgamentNavBarEvents;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Vector;

public class ThreadActivity extends BaseFragement implements
		IFrgamentNavBarEvents {

	/**
	 * Inflated root layout; sendMessage looks up the send button and text field through it.
	 */
	View v;
	ThreadAdapter adapter;
	int threadUserid;
	/**
	 * Messages shown by the adapter; on the cached path this is the same vector the inbox cache
	 * holds.
	 */
	public Vector<PrivateMessageEntity> data;
	XMLParser parser;
	PullToRefreshListView list;
	/**
	 * False when the thread comes from the cache, true when it is fetched from the server;
	 * getCurrentThread branches on it.
	 */
	Boolean isMatch;
	ProgressDialog dialogLoading;
	/**
	 * Image message prepared by the attach dialog and sent in place of a text message when
	 * sendMessage runs with extra set.
	 */
	PrivateMessageEntity sendImageMessage;
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	final int CAMERA_CAPTURE = 1;
	
	final int PIC_CROP = 2;
	final int RESULT_LOAD_IMAGE = 3;
	/**
	 * Output location handed to the camera; being static, it is shared by every instance of this
	 * fragment and is read back when the capture result arrives.
	 */
	static Uri imageUri;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_thread, container, false);
		// Registers this fragment as the receiver of the base class toolbar events and sets the
		// attach drawable as the top image.
		ToolBarEvents = this;

		TopImg1Drawable = getResources().getDrawable(R.drawable.attach);

		bindUI();
		return v;
	}

	/**
	 * Marks the thread read on a plain background thread. The server call and app.setRead run only
	 * when the device is online, so an offline call does nothing.
	 */
	private void setThreadAsRead() {
		Thread readThread = new Thread() {
			public void run() {
				if (NetworkHandler.isOnline(getActivity())) {
					app.service.SetMsgRead(app.appCredentials,
							app.userCredentials, threadUserid);
					app.setRead(false, threadUserid);
				}
			}
		};
		readThread.start();
	}

	private void bindUI() {
		analyticName = "/MessageThread";

		Button btnSend = (Button) v.findViewById(R.id.btn_privateChat_send);

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(v, false);
			}
		});
		data = new Vector<PrivateMessageEntity>();
		Bundle extras = getArguments();
		// Arguments: "index" is the other user's id, "refresh" selects cache or server loading,
		// and "name" is used for the title only on the server path.
		threadUserid = extras.getInt("index");
		int refresh = extras.getInt("refresh");
		String name = extras.getString("name");
		list = (PullToRefreshListView) v.findViewById(R.id.listThread);
		// Long-pressing a message opens the delete menu built in onCreateContextMenu.
		registerForContextMenu(list);
		// Pulling from the top reloads the whole thread through loadXML.
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list.getRefreshableView().setDivider(null);
		list.getRefreshableView().setDividerHeight(0);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});

		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				list.setLastUpdatedLabel(DateUtils.formatDateTime(
						getActivity().getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL
								| DateUtils.FORMAT_SHOW_DATE));
				loadXML();
			}
		});
		if (refresh == 0) {
			isMatch = false;
			// The cache lookup runs before the adapter is created, so the adapter wraps the vector
			// getCurrentThread assigned to data.
			getCurrentThread(null);
			adapter = new ThreadAdapter(getActivity(), data);
			list.setAdapter(adapter);
			// Because the refresh header takes list position 0, position data.size() is the last
			// message; with 5 messages, setSelection(5) shows the newest one.
			list.getRefreshableView().setSelection(data.size());
			// The title falls back to the base value when the thread is empty or the first message
			// has no sender name.
			if (data != null && data.size() > 0
					&& !Utils.IsNullOrEmptyString(data.get(0).senderName))
				Title = String.format(getString(R.string.menu_thread),
						data.get(0).senderName);
		} else {
			isMatch = true;
			Title = String.format(getString(R.string.menu_thread), name);
			adapter = new ThreadAdapter(getActivity(), data);
			list.setAdapter(adapter);
			// The list starts empty and is filled when the fetch completes.
			loadXML();
		}
	}

	/**
	 * With a null argument, the cached path only points data at the matching inbox thread. With a
	 * fetched thread, it replaces that inbox thread and sets maxid to the fetched thread's last
	 * msgId. If no cached thread matches, data stays as it was. On the server path the argument
	 * becomes data directly.
	 */
	private void getCurrentThread(Vector<PrivateMessageEntity> thread) {
		if (isMatch == false) {
			for (MessagesData mesgs : app.loggedUserData.Messages) {
				// A thread is matched by its first message: the other user is the recipient if
				// that message was sent, and the sender if it was received.
				PrivateMessageEntity cur = mesgs.messages.get(0);
				if ((cur.isSent == true && cur.toUser == threadUserid)
						|| (cur.isSent == false && cur.fromUser == threadUserid)) {
					if (thread == null) {
						data = mesgs.messages;
						break;
					} else {
						data = thread;
						mesgs.messages = thread;
						mesgs.maxid = thread.get(thread.size() - 1).msgId;
						break;
					}
				}
			}
			setThreadAsRead();
		} else {
			data = thread;
			setThreadAsRead();
		}
	}

	private void loadXML() {
		// Also serves pull-to-refresh. When offline, on failure or on an empty result, the list
		// and cache are left untouched, and the pull indicator is stopped.
		new AsyncTask<String, Void, ODResponseOfPagedDataResponseOfPrivateMessageEntity>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ODResponseOfPagedDataResponseOfPrivateMessageEntity doInBackground(
					String... params) {

				// Passing 0, 0 to GetFullChat requests the full chat for threadUserid.
				if (getActivity() != null && NetworkHandler.isOnline(getActivity()))

					return app.service.GetFullChat(app.appCredentials,
							app.userCredentials, threadUserid, 0, 0);
				else
					return null;

			}

			protected void onPostExecute(
					ODResponseOfPagedDataResponseOfPrivateMessageEntity result) {
				super.onPostExecute(result);
				if (result != null
						&& result.isSuccess
						&& (result.data != null && result.data.containerData != null)
						&& result.data.containerData.size() > 0) {

					// The fetched messages go into the app inbox and its saved cache before the
					// thread view is rebuilt from them.
					app.AddNewMessages(result.data.containerData);
					app.saveInboxCache();
					getCurrentThread(result.data.containerData);
					// getCurrentThread may have pointed data at a different vector, so a fresh
					// adapter is built over it.
					adapter = new ThreadAdapter(getActivity(), data);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					list.onRefreshComplete();
					list.getRefreshableView().setSelection(data.size());

				} else
					list.onRefreshComplete();

			}
		}.execute();
	}

	/**
	 * Sends either the typed text or, when extra is true, the prepared sendImageMessage. Empty
	 * text is rejected unless extra is set.
	 */
	public void sendMessage(View sender, final Boolean extra) {
		final Button btnSend = (Button) v.findViewById(R.id.btn_privateChat_send);
		final EditText txtContent = (EditText) v.findViewById(R.id.private_chat_et_message);
		final String content = txtContent.getText().toString();
		setThreadAsRead();
		if (content.length() > 0 || extra) {
			// The button stays disabled until onPostExecute runs, on success or failure, so the
			// same text cannot be sent twice while the request is pending.
			btnSend.setEnabled(false);
			new AsyncTask<Void, Void, ODResponseOfPrivateMessageEntity>() {
				@Override
				protected void onPreExecute() {
					// Only image sends show a blocking progress dialog, because they carry the
					// encoded picture.
					if (extra)
						dialogLoading = ProgressDialog.show(getActivity(),
								getString(R.string.please_wait),
								getString(R.string.msg_reg_pic_uploading), true);
				}

				@Override
				protected ODResponseOfPrivateMessageEntity doInBackground(
						Void... params) {
					if (NetworkHandler.isOnline(getActivity())) {

						PrivateMessageEntity pm = new PrivateMessageEntity();
						pm.fromUser = app.userCredentials.userId;
						pm.toUser = threadUserid;
						pm.senderName = app.CurrentUser.firstName;
						pm.message = content;
						pm.sentTime = Utils.getWSDateString();
						pm.isAutoDelete = false;
						pm.messageType = 0;
						// The text message built above is dropped here, and the attach dialog's
						// entity is sent instead.
						if(extra)
							pm = sendImageMessage;		
						return app.service.SendPrivateMessage2(app.appCredentials,
									app.userCredentials, pm);
					} else
						return null;

				}

				protected void onPostExecute(ODResponseOfPrivateMessageEntity result) {
					super.onPostExecute(result);
					if (extra) {
						dialogLoading.dismiss();
					}
					// A send counts as successful only when the server returns an entity with a
					// positive msgId.
					if (result != null && result.isSuccess
							&& result.data != null && result.data.msgId > 0) {

						// an image goes without the typed text, which stays for its own send
						if (!extra)
							txtContent.setText("");
						PrivateMessageEntity newMessage = result.data;
						newMessage.sentTime = getString(R.string.now);
						// AppInboxLastMessage records the id of the last message shown before the
						// new one is appended; an empty thread leaves it unchanged.
						if (!data.isEmpty())
							app.AppInboxLastMessage = data.lastElement().msgId;
						data.add(newMessage);
						newMessage.sentTime = Utils.getWSDateString();
						// Adds the sent message to the app's inbox store as well as to this
						// thread's vector.
						app.AddNewMessage(result.data, false);
						adapter.notifyDataSetChanged();
					} else
						Toast.makeText(getActivity(),
								getString(R.string.send_pm_err),
								Toast.LENGTH_LONG).show();
					// These steps run after both success and failure: the button is re-enabled,
					// the keyboard is hidden, and the list scrolls to the end.
					btnSend.setEnabled(true);
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtContent.getWindowToken(), 0);
					list.getRefreshableView()
							.smoothScrollToPosition(data.size());
				}
			}.execute();

		} else {
			Toast.makeText(getActivity(),
					getString(R.string.speed_post_validation_error),
					Toast.LENGTH_LONG).show();
		}
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the thread list gets a menu, and its single item, at id 0, is delete.
		if (view.getId() == R.id.listThread) {
			menu.setHeaderTitle(getString(R.string.chat_delete_title));
			String[] menuItems = new String[]{getString(R.string.chat_delete)};
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		PrivateMessageEntity msg;
		// list positions are shifted by one for the pull-to-refresh header
		int location = info.position;
		// Example: a long press on the third message row gives position 3, which maps to data
		// index 2.
		msg = data.get(location - 1);
		boolean isSent = false;
		if(msg.fromUser == app.userCredentials.userId) isSent = true;
		// The full list position is passed on, and DeleteMessage subtracts one again when it
		// removes the row.
		DeleteMessage(msg.msgId, location, isSent);
		return false;
	}

	/**
	 * Deletes on the server first. The row is removed from data, and the message from
	 * app.appInbox, only when the server reports success. Otherwise a retry toast is shown.
	 */
	public void DeleteMessage(final int msgId, final int position, final boolean isSent) {
		new AsyncTask<Void, Void, ODResponseOfBoolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ODResponseOfBoolean doInBackground(Void... params) {
				if (NetworkHandler.isOnline(getActivity())) {
					return app.service.DeleteMsg(app.appCredentials, app.userCredentials, msgId);
				} else
					return null;
			}

			@Override
			protected void onPostExecute(ODResponseOfBoolean result) {
				if (result != null && result.isSuccess) {
					// position is the list position from the context menu, so one is subtracted as
					// in onContextItemSelected.
					data.remove(position - 1);
					adapter.notifyDataSetChanged();
					// the stored inbox, which the inbox and its threads are built from, drops it too
					for (PrivateMessageEntity cached : app.appInbox) {
						if (cached.msgId == msgId) {
							app.appInbox.remove(cached);
							break;
						}
					}
					app.saveInboxCache();

				} else {
					NotifyUserHandler.ShowToastMessage(
							getString(R.string.try_agian), getActivity());
				}

			}
		}.execute();
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * Appends only messages whose msgId is not already in data. A duplicate inside containerData
	 * is added once, because the first copy is in data when the second is checked. The adapter is
	 * not notified here.
	 */
	public void addNewMsgs(VectorPrivateMessageEntity containerData) {
		for (PrivateMessageEntity newdatamsg : containerData) {
			Boolean exists = false;
			for (PrivateMessageEntity datamsg : data) {
				if (datamsg.msgId == newdatamsg.msgId) {
					exists = true;
				}
			}
			if (!exists)
				data.add(newdatamsg);
		}

	}

	/**
	 * Builds a fresh sendImageMessage each time the dialog opens. Each of the four pick buttons
	 * sets its text and messageType: 1 for a regular picture, 2 for an auto-delete picture. Each
	 * then starts the camera or gallery and closes the dialog.
	 */
	@Override
	public void buttonRight1ClickedEvent() {
		final Dialog extraMsg = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		extraMsg.setContentView(R.layout.custom_dialog_message_extra);
		Button btnGalery = (Button) extraMsg.findViewById(R.id.sendMessageBtnGallery);
		Button btnCamera = (Button) extraMsg.findViewById(R.id.sendMessageBtnCamera);
		Button btnAutoGallery = (Button) extraMsg.findViewById(R.id.sendMessageBtnAutoGallery);
		Button btnAutoCam = (Button) extraMsg.findViewById(R.id.sendMessageBtnAutoCamera);
		Button btnCancel = (Button) extraMsg.findViewById(R.id.sendMessageBtnCancel);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				extraMsg.dismiss();
			}
		});
		
		sendImageMessage = new PrivateMessageEntity();
		
		sendImageMessage.fromUser = app.userCredentials.userId;
		sendImageMessage.toUser = threadUserid;
		sendImageMessage.senderName = app.CurrentUser.firstName;
		sendImageMessage.sentTime = Utils.getWSDateString();
		
		btnGalery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handlePicAttchMsg();
				sendImageMessage.message = getString(R.string.msg_reg_pic_content);
				sendImageMessage.messageType = 1;
				GalleryClick();
				extraMsg.dismiss();
			}
		});
		
		btnAutoGallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handlePicAttchMsg();
				sendImageMessage.message = getString(R.string.msg_autodelete_pic_content);
				sendImageMessage.messageType = 2;
				GalleryClick();
				extraMsg.dismiss();
			}
		});
		
		btnCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handlePicAttchMsg();
				sendImageMessage.message = getString(R.string.msg_reg_pic_content);
				sendImageMessage.messageType = 1;
				CaptureClick();
				extraMsg.dismiss();
			}
		});
		btnAutoCam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handlePicAttchMsg();
				sendImageMessage.message = getString(R.string.msg_autodelete_pic_content);
				sendImageMessage.messageType = 2;
				CaptureClick();
				extraMsg.dismiss();
			}
		});
		
		extraMsg.show();
	}

	@Override
	public void buttonRight2ClickedEvent() {
	}

	/**
	 * Creates an empty MediaStore image entry and passes its Uri as EXTRA_OUTPUT, so the camera
	 * writes the photo there. onActivityResult reads it back from imageUri. If no camera app
	 * exists, a toast is shown instead.
	 */
	public void CaptureClick() {
		try {
			String fileName = "new-photo-name.jpg";
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, fileName);
			values.put(MediaStore.Images.Media.DESCRIPTION,
					"Image capture by camera");
			imageUri = getActivity().getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra(
					MediaStore.EXTRA_VIDEO_QUALITY, 1);
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1000);
			startActivityForResult(intent, CAMERA_CAPTURE);

		} catch (ActivityNotFoundException anfe) {

			String errorMessage = getString(R.string.no_capture);
			Toast.makeText(getActivity(),
					errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	public void GalleryClick() {
		try {
			String fileName = "new-photo-name.jpg";
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, fileName);
			values.put(MediaStore.Images.Media.DESCRIPTION,
					"Image capture by camera");
			imageUri = getActivity().getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent captureIntent = new Intent(Intent.ACTION_PICK);
			captureIntent.setType("image/*");
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			captureIntent
					.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			captureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1000);
			startActivityForResult(captureIntent,
					RESULT_LOAD_IMAGE);

		} catch (ActivityNotFoundException anfe) {
			String errorMessage = getString(R.string.no_gallery);
			Toast.makeText(getActivity(),
					errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results do nothing, so nothing is sent.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CAMERA_CAPTURE) {
				try {
					Uri selectedImage = imageUri;
					Bitmap bitmap = Utils.getBitmap(selectedImage,
							getActivity());
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 100 does not affect the output; the
					// bytes are then Base64 encoded into extraInfo for the send.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

					byte[] imagedata = baos.toByteArray();

					sendImageMessage.extraInfo = Base64.encodeToString(imagedata, Base64.DEFAULT);
				} catch (Exception e1) {
					// On any decode or encode error the early return skips sendMessage, so no
					// image message is sent.
					NotifyUserHandler.ShowToastMessage(getString(R.string.global_err), getActivity());
					return;
				}
			} else if (requestCode == RESULT_LOAD_IMAGE && data != null) {
				try {
					// The gallery result uses the Uri from the returned intent rather than
					// imageUri.
					Uri selectedImage = data.getData();
					Bitmap bitmap = Utils.getBitmap(selectedImage, getActivity());
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

					byte[] imagedata = baos.toByteArray();

					sendImageMessage.extraInfo = Base64.encodeToString(imagedata, Base64.DEFAULT);
				} catch (Exception e1) {
					NotifyUserHandler.ShowToastMessage(getString(R.string.global_err), getActivity());
					return;
				}
			}
			// Runs after either branch stores the image, and sends sendImageMessage through the
			// extra path.
			sendMessage(null, true);
		}
	}
	
	/**
	 * Shows the attachment notice only the first time. Afterwards "shared_pic_attach_msg" is set
	 * to "1" in the "IS_MAIN" preferences, and commit writes it synchronously, so later attach
	 * clicks skip the dialog.
	 */
	public void handlePicAttchMsg(){
		SharedPreferences settings = getActivity().getSharedPreferences("IS_MAIN",
				Context.MODE_PRIVATE);
		String attachMsgShown = settings.getString("shared_pic_attach_msg", "");
		if(Utils.IsNullOrEmptyString(attachMsgShown)){
			NotifyUserHandler.ShowDialogMessageRegular(getString(R.string.msg_attach_dialog), getActivity());
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("shared_pic_attach_msg", "1");
			editor.commit();
		}
	}


}
