/*
 * Keeps a long-polling connection to the "ChatHub" hub, starting it from the constructor. It
 * forwards server pushes named "newMessageRecived" and "newChatMessage" to chatHubEvents under
 * those names. Each public Invoke method sends the signed-in user's id and userAccess, taken from
 * the application's credentials, followed by its own arguments. A per-call callback then reports
 * the outcome to chatHubEvents under a fixed name. Connect sets app, con and hub, so the Invoke
 * methods depend on it having run. The connection's state callbacks keep the connecting and
 * connected flags that Reconnect's loop waits on.
 */
package com.galrador.android.Utilities;

import android.content.Context;
import android.content.OperationApplicationException;

import com.galrador.android.OneDateApplication;
import com.galrador.android.interfaces.IChatHubEvents;
import com.bralabex.signala.hubs.HubConnection;
import com.bralabex.signala.hubs.HubInvokeCallback;
import com.bralabex.signala.hubs.HubOnDataCallback;
import com.bralabex.signala.hubs.IHubProxy;
import com.bralabex.signala.transport.StateBase;
import com.bralabex.signala.transport.longpolling.LongPollingTransport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ChatHub {
	
	// read and written by the connections' own threads too, hence volatile
	protected volatile HubConnection con = null;
	protected IHubProxy hub = null;
	Context context;
	/**
	 * Optional listener: every callback checks it for null and drops the event when it is unset.
	 */
	public IChatHubEvents chatHubEvents = null;
	/**
	 * Cleared on every state change and then set by the Connecting or Connected case, so at most
	 * one of the two is true afterwards.
	 */
	volatile Boolean connecting;
	volatile Boolean connected;
	String HubUrl;
	OneDateApplication app;
	
	public ChatHub(Context p_context, String url){
		context = p_context;
		HubUrl = "https://chathost.example/signalr/hubs"; 
		Connect();
	}
	
	HubOnDataCallback newMessageRecivedCallBack = new HubOnDataCallback(){
		// Received a message callback
		@Override
		public void OnReceived(JSONArray args) {
			if(chatHubEvents != null){
				chatHubEvents.RecivedDataSuccess("newMessageRecived", args);
			}
		}
	};
		
	/**
	 * After forwarding a new chat message, it also asks the server for the group count, whose
	 * answer arrives as "GetGroupCount". Both steps happen only while a listener is set.
	 */
	HubOnDataCallback newChatRecivedCallBack = new HubOnDataCallback(){
		// Received a message callback
		@Override
		public void OnReceived(JSONArray args) {
			if(chatHubEvents != null){
				chatHubEvents.RecivedDataSuccess("newChatMessage", args);
				GetGroupCountInvoke();
			}
		}
	};
	
	/**
	 * Like the other invoke callbacks, it does not pass on the succeeded flag: listeners get only
	 * the name and the response text, or the exception.
	 */
	HubInvokeCallback UpdateDeciveIdCallBack = new HubInvokeCallback() {
		@Override
		public void OnResult(boolean succeeded, String response) {
			if(chatHubEvents != null){
				chatHubEvents.InvokeFinishSuccess("UpdateDeciveId", response);
			}
		}
		
		@Override
		public void OnError(Exception ex) {
			if(chatHubEvents != null){
				chatHubEvents.InvokeFinishError("UpdateDeciveId", ex);
			}
		}
	};
	
	HubInvokeCallback SendPMCallBack = new HubInvokeCallback() {
		@Override
		public void OnResult(boolean succeeded, String response) {
			if(chatHubEvents != null){
				chatHubEvents.InvokeFinishSuccess("SendPM", response);
			}
		}
		
		@Override
		public void OnError(Exception ex) {
			if(chatHubEvents != null){
				chatHubEvents.InvokeFinishError("SendPM", ex);
			}
		}
	};
	
	HubInvokeCallback BroadcastMessageToAllCallBack = new HubInvokeCallback() {
		@Override
		public void OnResult(boolean succeeded, String response) {
			if(chatHubEvents != null){
				chatHubEvents.InvokeFinishSuccess("BroadcastMessageToAll", response);
			}
		}
		
		@Override
		public void OnError(Exception ex) {
			if(chatHubEvents != null){
				chatHubEvents.InvokeFinishError("BroadcastMessageToAll", ex);
			}
		}
	};
	
	HubInvokeCallback RemoveFromAGroupCallBack = new HubInvokeCallback() {
		@Override
		public void OnResult(boolean succeeded, String response) {
			if(chatHubEvents != null){
				chatHubEvents.InvokeFinishSuccess("RemoveFromAGroup", response);
			}
		}
		
		@Override
		public void OnError(Exception ex) {
			if(chatHubEvents != null){
				chatHubEvents.InvokeFinishError("RemoveFromAGroup", ex);
			}
		}
	};
	
	HubInvokeCallback JoinAGroupCallBack = new HubInvokeCallback() {
		@Override
		public void OnResult(boolean succeeded, String response) {
			if(chatHubEvents != null){
				chatHubEvents.InvokeFinishSuccess("JoinAGroup", response);
			}
		}
		
		@Override
		public void OnError(Exception ex) {
			if(chatHubEvents != null){
				chatHubEvents.InvokeFinishError("JoinAGroup", ex);
			}
		}
	};
	
	HubInvokeCallback GetGroupMembersInvokeCallBack = new HubInvokeCallback() {
		@Override
		public void OnResult(boolean succeeded, String response) {
			if(chatHubEvents != null){
				chatHubEvents.InvokeFinishSuccess("GetGroupMembers", response);
			}
		}
		
		@Override
		public void OnError(Exception ex) {
			if(chatHubEvents != null){
				chatHubEvents.InvokeFinishError("GetGroupMembers", ex);
			}
		}
	};
	
	HubInvokeCallback GetGroupCountInvokeCallBack = new HubInvokeCallback() {
		@Override
		public void OnResult(boolean succeeded, String response) {
			if(chatHubEvents != null){
				chatHubEvents.InvokeFinishSuccess("GetGroupCount", response);
			}
		}
		
		@Override
		public void OnError(Exception ex) {
			if(chatHubEvents != null){
				chatHubEvents.InvokeFinishError("GetGroupCount", ex);
			}
		}
	};
	
	public void Connect(){
		// app is read here, so the Invoke methods that read app.userCredentials need Connect to
		// have run first.
		app = (OneDateApplication)context.getApplicationContext();
		// Each call builds a fresh connection and replaces con. The anonymous subclass's OnError
		// ignores exceptions, and its state handler drives restarts.
		con = new HubConnection(HubUrl,context, new LongPollingTransport() ) {
			@Override
			public void OnError(Exception exception) {
			}
			
			// Handlers called on connection state changes
			// (disconnected, connecting, connected and reconnecting)
			@Override
			public void OnStateChanged(StateBase oldState, StateBase newState) {
				// A connection Reconnect has let go (its stop reports Disconnected) is neither
				// restarted nor heard.
				if (this != con)
					return;
				connecting = false;
                connected = false;
				switch (newState.getState()) {
                // A drop of the current connection starts it again on the same object and re-sends
                // the device registration.
                case Disconnected:
					con.Start();
					updateDeviceIdInvoke();
                    break;
                case Connecting:
                	connecting = true;
                    break;
                case Connected:
                	// Re-registers this user with the server after each connect. The result is
                	// reported under "UpdateDeciveId".
                	updateDeviceIdInvoke();
                	connected = true;
                    break;
                // Reconnect blocks the thread that delivered this state change and sleeps 5
                // seconds on each pass until a newer connection reports Connecting or Connected.
                case Reconnecting:
                	Reconnect();
                    break;
				default:
					break;
				}
			}
		};
		
		try {
			// The handlers are registered on the proxy before Start, so pushes that arrive once
			// the connection is up are already routed. A failure in any of these three calls is
			// only printed.
			hub = con.CreateHubProxy("ChatHub");
			hub.On("newMessageRecived", newMessageRecivedCallBack);
			hub.On("newChatMessage", newChatRecivedCallBack);
			con.Start();		
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		
	}
	
	public Boolean IsConnected(){
		return true;
	}
	
	/**
	 * Each pass lets go of the old connection and stops it, builds a new one and waits 5 seconds.
	 * The loop ends only when a state callback of the new one sets connected or connecting.
	 */
	public void Reconnect(){
		while(!connected && !connecting){
			 if (con != null) {
	                HubConnection old = con;
	                // Clearing con before Stop is what makes the old connection's Disconnected
	                // report fail the identity check in OnStateChanged, so it is neither restarted
	                // nor heard.
	                con = null;
	                old.Stop();
	            }
	            Connect();
	            try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Calls the server method "UpdateUserClientId" with the user's id and userAccess. The outcome
	 * is reported under "UpdateDeciveId".
	 */
	private void updateDeviceIdInvoke(){
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(app.userCredentials.userId));
		args.add(app.userCredentials.userAccess);
		hub.Invoke("UpdateUserClientId", args, UpdateDeciveIdCallBack);
	}
	
	/**
	 * The argument order is sender id, userAccess, recipient id, then message text.
	 */
	public void SendPMInvoke(String touserid, String message){		
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(app.userCredentials.userId));
		args.add(app.userCredentials.userAccess);
		args.add(touserid);
		args.add(message);
		hub.Invoke("SendPM", args, SendPMCallBack);
	}	
	public void BroadcastMessageToAllInvoke(String message){		
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(app.userCredentials.userId));
		args.add(app.userCredentials.userAccess);
		args.add(message);
		hub.Invoke("BroadcastMessageToAll", args, SendPMCallBack);
	}
	
	public void RemoveFromAGroupInvoke(){		
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(app.userCredentials.userId));
		args.add(app.userCredentials.userAccess);
		hub.Invoke("RemoveFromAGroup", args, RemoveFromAGroupCallBack);
	}
	
	public void JoinAGroupInvoke(){		
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(app.userCredentials.userId));
		args.add(app.userCredentials.userAccess);
		hub.Invoke("JoinAGroup", args, JoinAGroupCallBack);
	}
	
	public void GetGroupMembersInvoke(){		
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(app.userCredentials.userId));
		args.add(app.userCredentials.userAccess);
		hub.Invoke("GetGroupMembers", args, GetGroupMembersInvokeCallBack);
	}
	
	/**
	 * Also called by newChatRecivedCallBack after each new chat message; the result is reported as
	 * "GetGroupCount".
	 */
	public void GetGroupCountInvoke(){		
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(app.userCredentials.userId));
		args.add(app.userCredentials.userAccess);
		hub.Invoke("GetGroupCount", args, GetGroupCountInvokeCallBack);
	}
	
	
}
