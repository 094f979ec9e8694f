// Service replacement: the data it keeps in memory. Whoever reads or changes it holds its lock.
package stubservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.PrivateMessageEntity;
import com.EvbeVex.ODatingServices.QuestionEntity;
import com.EvbeVex.ODatingServices.ReportEntity;
import com.EvbeVex.ODatingServices.SpeedDateEntity;
import com.EvbeVex.ODatingServices.UserPictureEntity;
import com.EvbeVex.ODatingServices.VectorFBPictureEntity;

class Data {

	/**
	 * Every account by UserId, with its whole profile. AccessToken is the password's SHA-1 hex
	 * (Regular) or the last Facebook token; loginStatus is what a login gets (IsValid false and a
	 * DeleteType once deleted); ProfilePicDataBase64 is never kept; Likes and Views count; IsAdmin
	 * only through ServiceReplacement.makeAdmin.
	 */
	final Map<Integer, MyUserEntity> users = new TreeMap<Integer, MyUserEntity>();

	int lastUserId;

	/** The last id given to a message, picture, speed date, report, question or answer. */
	int lastId;

	/** http://127.0.0.1:{port}, the root of the picture URLs. */
	String root;

	/**
	 * Picture bytes by kind, served at /pics/{kind}/{id}: "profile" by UserId, "picture" (wall and
	 * Facebook pictures) and "message" by their ids.
	 */
	final Map<String, Map<Integer, byte[]>> pictures = new HashMap<String, Map<Integer, byte[]>>();

	/** E-mails a new password was asked for (sending mail is not done here). */
	final List<String> passwordRequests = new ArrayList<String>();

	/** User to user; views hold the last view of each viewer; ratings are rate-around answers. */
	final Relation likes = new Relation(), favourites = new Relation(), blocks = new Relation(),
			views = new Relation(), ratings = new Relation(), matchLikes = new Relation();

	/** User to picture and user to speed date. */
	final Relation pictureLikes = new Relation(), attendings = new Relation();

	/** As their senders sent them, by MsgId; ExtraInfo's picture moved to pictures. */
	final Map<Integer, PrivateMessageEntity> messages = new TreeMap<Integer, PrivateMessageEntity>();

	/** "msgId:userId" of each message deleted by one of its parties. */
	final Set<String> deletedMessages = new HashSet<String>();

	/** By id; SenderName, PhotoGuid, likes and distances are filled in as each reply is made. */
	final Map<Integer, UserPictureEntity> wallPictures = new TreeMap<Integer, UserPictureEntity>();
	final Map<Integer, SpeedDateEntity> speedDates = new TreeMap<Integer, SpeedDateEntity>();
	final Map<Long, QuestionEntity> questions = new TreeMap<Long, QuestionEntity>();

	/** QuestionId -> UserId -> the AnswerId chosen, 0 when skipped. */
	final Map<Long, Map<Integer, Long>> answers = new HashMap<Long, Map<Integer, Long>>();

	final List<ReportEntity> reports = new ArrayList<ReportEntity>();

	/** Set only by tests (ServiceReplacement.setFacebookPictures). */
	final Map<Integer, VectorFBPictureEntity> facebookPictures = new HashMap<Integer, VectorFBPictureEntity>();

	Data() {
		pictures.put("profile", new HashMap<Integer, byte[]>());
		pictures.put("picture", new HashMap<Integer, byte[]>());
		pictures.put("message", new HashMap<Integer, byte[]>());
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

	/** The account with that id and access token, null when they sign in none. */
	MyUserEntity signedIn(int userId, String access) {
		MyUserEntity user = active(userId);
		return user != null && user.accessToken.equals(access) ? user : null;
	}

	/** The account with that id unless deleted, else null. */
	MyUserEntity active(int userId) {
		MyUserEntity user = users.get(userId);
		return user != null && user.loginStatus.isValid ? user : null;
	}

	/** Another user, not deleted, who neither blocks the viewer nor is blocked by him; else null. */
	MyUserEntity visible(MyUserEntity viewer, int userId) {
		MyUserEntity user = active(userId);
		return user == null || user == viewer || blocks.has(viewer.userId, userId) || blocks.has(userId, viewer.userId)
				? null : user;
	}

	/** Messages to the user not read yet. */
	int unread(int userId) {
		int unread = 0;
		for (PrivateMessageEntity message : messages.values())
			if (message.toUser == userId && !message.isRead && !deletedMessages.contains(message.msgId + ":" + userId))
				unread++;
		return unread;
	}

	/** Pairs (from, to) with the time each was made, e.g. who likes whom. */
	static class Relation {

		/** {from, to, time in ms}, oldest first. */
		private final List<long[]> pairs = new ArrayList<long[]>();

		/** Adds the pair, or makes it new again. */
		void add(int from, int to) {
			remove(from, to);
			pairs.add(new long[] { from, to, System.currentTimeMillis() });
		}

		boolean remove(int from, int to) {
			return pairs.removeIf(pair -> pair[0] == from && pair[1] == to);
		}

		boolean has(int from, int to) {
			return time(from, to) != null;
		}

		/** When the pair was made, in the service's date text; null when it was not. */
		String time(int from, int to) {
			for (long[] pair : pairs)
				if (pair[0] == from && pair[1] == to)
					return ServiceReplacement.date(pair[2]);
			return null;
		}

		/** Whom from chose, newest first. */
		List<Integer> to(int from) {
			return list(0, from);
		}

		/** Who chose to, newest first. */
		List<Integer> from(int to) {
			return list(1, to);
		}

		private List<Integer> list(int side, int id) {
			List<Integer> ids = new ArrayList<Integer>();
			for (int i = pairs.size() - 1; i >= 0; i--)
				if (pairs.get(i)[side] == id)
					ids.add((int) pairs.get(i)[1 - side]);
			return ids;
		}
	}
}
