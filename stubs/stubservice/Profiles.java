// Service replacement: one's own profile and what one user does to another (UpdateUserDeviceId,
// DeleteMyProfile, UpdateMyProfile, UpdateUserPassword, GetFacebookProfilePictures, GetUser,
// AddUserLike, AddUserFav/RemoveUserFav, AddUserBlock/RemoveUserBlock, ReportOnUser), and a user
// as another sees him.
package stubservice;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import com.EvbeVex.ODatingServices.FBPictureEntity;
import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.ODResponseOfInt32;
import com.EvbeVex.ODatingServices.ODResponseOfListOfFBPictureEntity;
import com.EvbeVex.ODatingServices.ODResponseOfPagedDataResponseOfUserEntity;
import com.EvbeVex.ODatingServices.ODResponseOfUserEntity;
import com.EvbeVex.ODatingServices.PrivateMessageEntity;
import com.EvbeVex.ODatingServices.ReportEntity;
import com.EvbeVex.ODatingServices.UserEntity;
import com.EvbeVex.ODatingServices.VectorFBPictureEntity;
import com.EvbeVex.ODatingServices.VectorInt32;
import com.EvbeVex.ODatingServices.WS_Enums;

class Profiles {

	private final Data data;

	Profiles(Data data) {
		this.data = data;
	}

	Object updateUserDeviceId(Request request) throws Exception {
		MyUserEntity me = request.caller();
		me.deviceId = request.text("deviceId");
		me.deviceType = WS_Enums.EnumDeviceType.fromString(request.text("deviceType"));
		return ServiceReplacement.bool(true, null);
	}

	/** A later Login is refused with DeleteType UserDelete. */
	Object deleteMyProfile(Request request) throws Exception {
		MyUserEntity me = request.caller();
		me.loginStatus = Accounts.loginStatus(false, WS_Enums.EnumDeleteType.UserDelete);
		me.isOnline = false;
		return ServiceReplacement.bool(true, null);
	}

	/**
	 * Saves the fields the edit screen edits; a ProfilePicDataBase64 replaces the profile picture,
	 * and ProfilePicsUpdate adds those of the user's Facebook pictures to ProfilePics.
	 */
	Object updateMyProfile(Request request) throws Exception {
		MyUserEntity me = request.caller();
		MyUserEntity sent = new MyUserEntity(request.object("user"));
		me.about = sent.about;
		me.age = sent.age;
		me.education = sent.education;
		me.foodHabbit = sent.foodHabbit;
		me.myGender = sent.myGender;
		me.weight = sent.weight;
		me.height = sent.height;
		me.wantGender = sent.wantGender;
		me.town = sent.town;
		me.relationStatus = sent.relationStatus;
		me.smoking = sent.smoking;
		me.slogen = sent.slogen;
		me.occupation = sent.occupation;
		me.region = sent.region;
		me.relationWanted = sent.relationWanted;
		me.lookingFor = sent.lookingFor;
		me.ageLimitMinAge = sent.ageLimitMinAge;
		me.ageLimitMaxAge = sent.ageLimitMaxAge;
		if (sent.profilePicDataBase64 != null && !sent.profilePicDataBase64.isEmpty()) {
			data.pictures.get("profile").put(me.userId, Base64.getMimeDecoder().decode(sent.profilePicDataBase64));
			me.photoGuid = UUID.randomUUID().toString();
		}
		VectorFBPictureEntity facebook = data.facebookPictures.get(me.userId);
		if (sent.profilePicsUpdate != null && facebook != null)
			for (FBPictureEntity chosen : sent.profilePicsUpdate)
				for (FBPictureEntity picture : facebook)
					if (picture.pictureId == chosen.pictureId) {
						if (me.profilePics == null)
							me.profilePics = new VectorInt32();
						if (!me.profilePics.contains(picture.pictureId))
							me.profilePics.add(picture.pictureId);
					}
		return ServiceReplacement.bool(true, null);
	}

	/** The new password's SHA-1 becomes the access token. */
	Object updateUserPassword(Request request) throws Exception {
		MyUserEntity me = request.caller();
		String password = request.text("newPassword");
		if (password == null || password.isEmpty())
			return ServiceReplacement.bool(false, "No password");
		me.accessToken = password;
		return ServiceReplacement.bool(true, null);
	}

	Object getFacebookProfilePictures(Request request) throws Exception {
		VectorFBPictureEntity pictures = data.facebookPictures.get(request.caller().userId);
		return ServiceReplacement.ok(ODResponseOfListOfFBPictureEntity.class,
				pictures == null ? new VectorFBPictureEntity() : pictures);
	}

	/** The user as the caller sees him; another's profile counts as viewed. */
	Object getUser(Request request) throws Exception {
		MyUserEntity me = request.caller();
		MyUserEntity user = data.active(request.number("userId"));
		if (user == null)
			return ServiceReplacement.failed(ODResponseOfUserEntity.class, "No such user");
		if (user != me) {
			data.views.add(me.userId, user.userId);
			user.views++;
		}
		return ServiceReplacement.ok(ODResponseOfUserEntity.class, seenBy(user, me));
	}

	Object addUserLike(Request request) throws Exception {
		MyUserEntity me = request.caller();
		MyUserEntity user = data.active(request.number("userId"));
		if (user == null || data.likes.has(me.userId, user.userId))
			return ServiceReplacement.bool(false, user == null ? "No such user" : "You like this user already");
		data.likes.add(me.userId, user.userId);
		user.likes++;
		return ServiceReplacement.bool(true, null);
	}

	/** Adds or removes the caller's pair with the user in a relation (favourites, blocks). */
	Object relate(Request request, Data.Relation relation, boolean add) throws Exception {
		MyUserEntity me = request.caller();
		MyUserEntity user = data.active(request.number("userId"));
		if (user == null)
			return ServiceReplacement.bool(false, "No such user");
		if (add)
			relation.add(me.userId, user.userId);
		else
			relation.remove(me.userId, user.userId);
		return ServiceReplacement.bool(true, null);
	}

	/** Stored from the caller; the reply is its id. */
	Object reportOnUser(Request request) throws Exception {
		ReportEntity report = new ReportEntity(request.object("report"));
		report.id = ++data.lastId;
		report.fromUserId = request.caller().userId;
		report.reportTime = ServiceReplacement.now();
		data.reports.add(report);
		return ServiceReplacement.ok(ODResponseOfInt32.class, report.id);
	}

	/** The public profile of an account: its fields that UserEntity has too. */
	static UserEntity profile(MyUserEntity user) throws ReflectiveOperationException {
		UserEntity profile = new UserEntity();
		for (Field field : UserEntity.class.getFields())
			field.set(profile, MyUserEntity.class.getField(field.getName()).get(user));
		return profile;
	}

	/** The user as viewer sees him: his profile, what each did to the other, and the distance. */
	UserEntity seenBy(MyUserEntity user, MyUserEntity viewer) throws ReflectiveOperationException {
		UserEntity seen = profile(user);
		int id = user.userId, me = viewer.userId;
		seen.isILike = data.likes.has(me, id);
		seen.isLikeMe = data.likes.has(id, me);
		seen.likedMeDate = data.likes.time(id, me);
		seen.isFav = data.favourites.has(me, id);
		seen.isIgnoreI = data.blocks.has(me, id);
		seen.isIgnoreMe = data.blocks.has(id, me);
		seen.isIWatched = data.views.has(me, id);
		seen.isWatchedMe = data.views.has(id, me);
		seen.watchedMeDate = data.views.time(id, me);
		seen.isMsg = false;
		for (PrivateMessageEntity message : data.messages.values())
			seen.isMsg |= message.fromUser == me && message.toUser == id;
		seen.distance = distance(viewer, user.lat, user.longt);
		return seen;
	}

	/** The users as viewer sees them, in order. */
	List<UserEntity> seenBy(List<MyUserEntity> users, MyUserEntity viewer) throws ReflectiveOperationException {
		List<UserEntity> seen = new ArrayList<UserEntity>();
		for (MyUserEntity user : users)
			seen.add(seenBy(user, viewer));
		return seen;
	}

	/**
	 * A page of users as viewer sees them; CurrentPage is the page to ask for next, as NearMe and
	 * Search send it back.
	 */
	Object page(List<MyUserEntity> users, MyUserEntity viewer, int page) throws ReflectiveOperationException {
		return ServiceReplacement.paged(ODResponseOfPagedDataResponseOfUserEntity.class, seenBy(users, viewer), page,
				ServiceReplacement.PAGE_SIZE, page + 1);
	}

	/** Kilometres from the user to a place, -1 when either location is unknown (0, 0). */
	static double distance(MyUserEntity user, double lat, double longt) {
		if (user.lat == 0 && user.longt == 0 || lat == 0 && longt == 0)
			return -1;
		double dLat = Math.toRadians(lat - user.lat), dLongt = Math.toRadians(longt - user.longt);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(user.lat)) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLongt / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
