// Service replacement: private messages (GetInbox, GetFullChat, SendPrivateMessage2, SetMsgRead,
// DeleteMsg, DeleteMsgThread) and the pictures they carry.
package stubservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.ODResponseOfPagedDataResponseOfPrivateMessageEntity;
import com.EvbeVex.ODatingServices.ODResponseOfPrivateMessageEntity;
import com.EvbeVex.ODatingServices.PrivateMessageEntity;

class Messages {

	private final Data data;
	private final ChatHubServer hub;

	Messages(Data data, ChatHubServer hub) {
		this.data = data;
		this.hub = hub;
	}

	/** Whether the user is a party of the message and has not deleted it. */
	private boolean has(int userId, PrivateMessageEntity message) {
		return (message.fromUser == userId || message.toUser == userId)
				&& !data.deletedMessages.contains(message.msgId + ":" + userId);
	}

	/** The user's messages, with otherUserId only unless 0, newer than lastMessageId, oldest first. */
	private Object list(int userId, int otherUserId, int lastMessageId) throws ReflectiveOperationException {
		List<PrivateMessageEntity> messages = new ArrayList<PrivateMessageEntity>();
		for (PrivateMessageEntity message : data.messages.values())
			if (has(userId, message) && message.msgId > lastMessageId
					&& (otherUserId == 0 || message.fromUser == otherUserId || message.toUser == otherUserId))
				messages.add(data.messageSeenBy(message, userId));
		return ServiceReplacement.paged(ODResponseOfPagedDataResponseOfPrivateMessageEntity.class, messages, 0,
				messages.size(), 0);
	}

	/** Every message to or from the caller newer than lastMessageId, in one page. */
	Object getInbox(Request request) throws Exception {
		return list(request.caller().userId, 0, request.number("lastMessageId"));
	}

	/** The whole conversation with otherUserId. */
	Object getFullChat(Request request) throws Exception {
		return list(request.caller().userId, request.number("otherUserId"), 0);
	}

	/** Stored by Data.storeMessage and handed to the chat hub; the reply is the sender's copy. */
	Object sendPrivateMessage2(Request request) throws Exception {
		MyUserEntity me = request.caller();
		PrivateMessageEntity message = data.storeMessage(me, new PrivateMessageEntity(request.object("message")));
		if (message == null) {
			ODResponseOfPrivateMessageEntity response = new ODResponseOfPrivateMessageEntity();
			response.errorMessage = "The message cannot reach this user";
			return response;
		}
		hub.deliverPrivateMessage(data.messageSeenBy(message, message.toUser));
		return ServiceReplacement.ok(ODResponseOfPrivateMessageEntity.class, data.messageSeenBy(message, me.userId));
	}

	/** Messages from otherUserId to the caller become read. */
	Object setMsgRead(Request request) throws Exception {
		int me = request.caller().userId, other = request.number("otherUserId");
		for (PrivateMessageEntity message : data.messages.values())
			if (message.fromUser == other && message.toUser == me && !message.isRead) {
				message.isRead = true;
				message.readTime = ServiceReplacement.now();
			}
		return ServiceReplacement.bool(true, null);
	}

	/** Deletes the caller's copy of a message. */
	Object deleteMsg(Request request) throws Exception {
		int me = request.caller().userId;
		PrivateMessageEntity message = data.messages.get(request.number("msgId"));
		if (message == null || !has(me, message))
			return ServiceReplacement.bool(false, "No such message");
		data.deletedMessages.add(message.msgId + ":" + me);
		return ServiceReplacement.bool(true, null);
	}

	/** Deletes the caller's copy of the conversation with otherUserId. */
	Object deleteMsgThread(Request request) throws Exception {
		int me = request.caller().userId, other = request.number("otherUserId");
		for (PrivateMessageEntity message : data.messages.values())
			if (has(me, message) && (message.fromUser == other || message.toUser == other))
				data.deletedMessages.add(message.msgId + ":" + me);
		return ServiceReplacement.bool(true, null);
	}

	/**
	 * The picture of a message for the user that uid and access sign in: sizes small and full of a
	 * picture (type 1) to either party; size autodelete of a self-deleting picture (type 2) to its
	 * recipient, once. Null otherwise.
	 */
	byte[] picture(int msgId, Map<String, String> query) {
		PrivateMessageEntity message = data.messages.get(msgId);
		String uid = query.get("uid"), size = query.get("size");
		MyUserEntity user = uid != null && uid.matches("\\d{1,9}") ? data.signedIn(Integer.parseInt(uid), query.get("access")) : null;
		if (message == null || user == null)
			return null;
		if (message.messageType == 1 && has(user.userId, message) && ("small".equals(size) || "full".equals(size)))
			return data.pictures.get("message").get(msgId);
		if (message.messageType == 2 && message.toUser == user.userId && "autodelete".equals(size))
			return data.pictures.get("message").remove(msgId);
		return null;
	}
}
