// Service replacement: the data it keeps in memory.
package stubservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.PrivateMessageEntity;

class Data {

	/**
	 * Every account by UserId, with its whole profile. AccessToken is the password's SHA-1 hex
	 * (Regular) or the last Facebook token; loginStatus is what a login gets (IsValid false and a
	 * DeleteType once deleted); ProfilePicDataBase64 is never kept.
	 */
	final Map<Integer, MyUserEntity> users = new TreeMap<Integer, MyUserEntity>();

	int lastUserId;

	/** Picture bytes by kind ("profile": by UserId), served at /pics/{kind}/{id}. */
	final Map<String, Map<Integer, byte[]>> pictures = new HashMap<String, Map<Integer, byte[]>>();

	/** E-mails a new password was asked for (sending mail is not done here). */
	final List<String> passwordRequests = new ArrayList<String>();

	/** Private messages by MsgId, as storeMessage keeps them. */
	final Map<Integer, PrivateMessageEntity> messages = new TreeMap<Integer, PrivateMessageEntity>();

	int lastMessageId;

	Data() {
		pictures.put("profile", new HashMap<Integer, byte[]>());
	}

	MyUserEntity userByEmail(String email) {
		for (MyUserEntity user : users.values())
			if (email != null && email.equalsIgnoreCase(user.email))
				return user;
		return null;
	}

	MyUserEntity userByFacebookId(String facebookId) {
		for (MyUserEntity user : users.values())
			if (facebookId != null && facebookId.equals(user.facebookId))
				return user;
		return null;
	}

	/**
	 * Keeps pm (ToUser, Message, MessageType, ExtraInfo as given) as sent now by sender: sets its
	 * MsgId, FromUser, SenderName, the sender's PhotoGuid and SentTime; it starts unread.
	 */
	PrivateMessageEntity storeMessage(MyUserEntity sender, PrivateMessageEntity pm) {
		pm.msgId = ++lastMessageId;
		pm.fromUser = sender.userId;
		pm.senderName = sender.firstName;
		pm.photoGuid = sender.photoGuid;
		pm.sentTime = now();
		pm.isRead = false;
		messages.put(pm.msgId, pm);
		return pm;
	}

	/** Now in the service's date text (UTC). */
	static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}
