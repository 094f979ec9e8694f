// Service replacement: private messages (GetInbox, GetFullChat, SendPrivateMessage2, SetMsgRead,
// DeleteMsg, DeleteMsgThread) and the pictures they carry.
package stubservice;

import java.util.ArrayList;
import java.util.Base64;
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
				messages.add(messageSeenBy(message, userId));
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

	/**
	 * Stores a private message from sender (MsgId, FromUser, SenderName, the sender's PhotoGuid and
	 * SentTime set here, a picture in ExtraInfo kept as the message's picture); it starts unread.
	 * Null when the recipient is gone or one of the two blocks the other.
	 */
	private PrivateMessageEntity storeMessage(MyUserEntity sender, PrivateMessageEntity message) {
		if (data.active(message.toUser) == null || data.blocks.has(sender.userId, message.toUser)
				|| data.blocks.has(message.toUser, sender.userId))
			return null;
		message.msgId = ++data.lastId;
		message.fromUser = sender.userId;
		message.senderName = sender.firstName;
		message.photoGuid = sender.photoGuid;
		message.sentTime = ServiceReplacement.now();
		message.isRead = false;
		message.readTime = null;
		if (message.extraInfo != null && !message.extraInfo.isEmpty())
			data.pictures.get("message").put(message.msgId, Base64.getMimeDecoder().decode(message.extraInfo));
		message.extraInfo = null;
		data.messages.put(message.msgId, message);
		return message;
	}

	/** A copy of a message as one of its parties sees it: IsSent, and the other party's PhotoGuid. */
	private PrivateMessageEntity messageSeenBy(PrivateMessageEntity message, int userId) {
		PrivateMessageEntity seen = new PrivateMessageEntity();
		seen.msgId = message.msgId;
		seen.fromUser = message.fromUser;
		seen.toUser = message.toUser;
		seen.title = message.title;
		seen.message = message.message;
		seen.isRead = message.isRead;
		seen.isSent = message.fromUser == userId;
		seen.senderName = message.senderName;
		seen.sentTime = message.sentTime;
		seen.readTime = message.readTime;
		seen.photoGuid = data.users.get(seen.isSent ? message.toUser : message.fromUser).photoGuid;
		seen.isAutoDelete = message.isAutoDelete;
		seen.messageType = message.messageType;
		return seen;
	}

	/**
	 * Stores the message and hands the recipient's copy to the chat hub; the sender's copy, or null
	 * when it cannot reach the recipient. SendPrivateMessage2 and the hub's SendPM send through it.
	 */
	PrivateMessageEntity send(MyUserEntity sender, PrivateMessageEntity message) {
		if (storeMessage(sender, message) == null)
			return null;
		hub.deliverPrivateMessage(messageSeenBy(message, message.toUser));
		return messageSeenBy(message, sender.userId);
	}

	Object sendPrivateMessage2(Request request) throws Exception {
		PrivateMessageEntity sent = send(request.caller(), new PrivateMessageEntity(request.object("message")));
		if (sent == null)
			return ServiceReplacement.failed(ODResponseOfPrivateMessageEntity.class,
					"The message cannot reach this user");
		return ServiceReplacement.ok(ODResponseOfPrivateMessageEntity.class, sent);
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
