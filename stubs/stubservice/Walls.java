// Service replacement: the picture wall and the speed dates (GetPicturesWallWithFilter,
// PostUserPicture, AddPhotoLike, DeletePicture, AdminDeletePhoto, GetSpeedDates, PostSpeedDate,
// AddSpeedDateAttending, DeleteSpeedDate, AdminDeleteSpeedDate).
package stubservice;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.ODResponseOfInt32;
import com.EvbeVex.ODatingServices.ODResponseOfPagedDataResponseOfSpeedDateEntity;
import com.EvbeVex.ODatingServices.ODResponseOfPagedDataResponseOfUserPictureEntity;
import com.EvbeVex.ODatingServices.SpeedDateEntity;
import com.EvbeVex.ODatingServices.UserPictureEntity;
import com.EvbeVex.ODatingServices.VectorInt32;
import com.EvbeVex.ODatingServices.VectorString;
import com.EvbeVex.ODatingServices.WS_Enums;

class Walls {

	private final Data data;

	Walls(Data data) {
		this.data = data;
	}

	/** Pictures of the caller and of the users he sees, filled in; a page of them by filter. */
	Object getPicturesWallWithFilter(Request request) throws Exception {
		MyUserEntity me = request.caller();
		List<UserPictureEntity> pictures = new ArrayList<UserPictureEntity>();
		for (UserPictureEntity picture : data.wallPictures.values())
			if (picture.userId == me.userId || data.visible(me, picture.userId) != null) {
				MyUserEntity owner = data.users.get(picture.userId);
				picture.senderName = owner.firstName;
				picture.photoGuid = owner.photoGuid;
				picture.usersLikes = new VectorInt32();
				picture.usersLikesGuids = new VectorString();
				choosers(data.pictureLikes, picture.id, picture.usersLikes, picture.usersLikesGuids);
				picture.likes = picture.usersLikes.size();
				pictures.add(picture);
			}
		sort(pictures, request, picture -> {
			MyUserEntity owner = data.users.get(picture.userId);
			return Profiles.distance(me, owner.lat, owner.longt);
		}, picture -> picture.likes);
		int page = request.number("page");
		return ServiceReplacement.paged(ODResponseOfPagedDataResponseOfUserPictureEntity.class, pictures, page,
				ServiceReplacement.PAGE_SIZE, page + 1);
	}

	/** Who chose the thing, newest first, into ids, and their PhotoGuids into guids. */
	private void choosers(Data.Relation relation, int id, VectorInt32 ids, VectorString guids) {
		for (int userId : relation.from(id)) {
			ids.add(userId);
			guids.add(data.users.get(userId).photoGuid);
		}
	}

	/** The request's filter: Default newest first, MyLocation nearest first, MostPopular most chosen first. */
	private static <T> void sort(List<T> items, Request request, ToDoubleFunction<T> distance, ToIntFunction<T> chosen) {
		Collections.reverse(items);
		WS_Enums.ResultFilter filter = WS_Enums.ResultFilter.fromString(request.text("filter"));
		if (filter == WS_Enums.ResultFilter.MyLocation)
			items.sort(Comparator.comparingDouble(item -> {
				double km = distance.applyAsDouble(item);
				return km < 0 ? Double.MAX_VALUE : km;
			}));
		else if (filter == WS_Enums.ResultFilter.MostPopular)
			items.sort(Comparator.comparingInt(chosen).reversed());
	}

	/** Stored from the caller with its picture (Base64Data); the reply is its id. */
	Object postUserPicture(Request request) throws Exception {
		MyUserEntity me = request.caller();
		UserPictureEntity picture = new UserPictureEntity(request.object("picture"));
		if (picture.base64Data == null || picture.base64Data.isEmpty())
			return ServiceReplacement.failed(ODResponseOfInt32.class, "No picture");
		picture.id = ++data.lastId;
		picture.userId = me.userId;
		picture.insertTime = ServiceReplacement.now();
		data.pictures.get("picture").put(picture.id, Base64.getMimeDecoder().decode(picture.base64Data));
		picture.base64Data = null;
		data.wallPictures.put(picture.id, picture);
		return ServiceReplacement.ok(ODResponseOfInt32.class, picture.id);
	}

	/** Once per user and picture. */
	Object addPhotoLike(Request request) throws Exception {
		return choose(request, data.wallPictures, data.pictureLikes, "pictureId", "You like this picture already");
	}

	/** Once per user and speed date. */
	Object addSpeedDateAttending(Request request) throws Exception {
		return choose(request, data.speedDates, data.attendings, "speedDateId", "You attend this speed date already");
	}

	private Object choose(Request request, Map<Integer, ?> things, Data.Relation relation, String parameter,
			String already) throws Exception {
		int me = request.caller().userId, id = request.number(parameter);
		if (!things.containsKey(id))
			return ServiceReplacement.bool(false, "It was deleted");
		if (relation.has(me, id))
			return ServiceReplacement.bool(false, already);
		relation.add(me, id);
		return ServiceReplacement.bool(true, null);
	}

	/** By its owner, or (admin) by an admin. */
	Object deletePicture(Request request, boolean admin) throws Exception {
		UserPictureEntity picture = data.wallPictures.get(request.number("pictureId"));
		Object refused = refused(request.caller(), picture == null ? 0 : picture.userId, admin);
		if (refused != null)
			return refused;
		data.wallPictures.remove(picture.id);
		data.pictures.get("picture").remove(picture.id);
		return ServiceReplacement.bool(true, null);
	}

	/** By its owner, or (admin) by an admin. */
	Object deleteSpeedDate(Request request, boolean admin) throws Exception {
		SpeedDateEntity speedDate = data.speedDates.get(request.number("speedDateId"));
		Object refused = refused(request.caller(), speedDate == null ? 0 : speedDate.userId, admin);
		if (refused != null)
			return refused;
		data.speedDates.remove(speedDate.speedDateId);
		return ServiceReplacement.bool(true, null);
	}

	/** The reply refusing a deletion (no such thing, not the owner's, not an admin), else null. */
	private static Object refused(MyUserEntity me, int ownerId, boolean admin) {
		if (ownerId == 0)
			return ServiceReplacement.bool(false, "It was deleted");
		if (admin ? !me.isAdmin : ownerId != me.userId)
			return ServiceReplacement.bool(false, admin ? "Admins only" : "Not yours");
		return null;
	}

	/** Speed dates of the caller and of the users he sees, filled in; a page of them by filter. */
	Object getSpeedDates(Request request) throws Exception {
		MyUserEntity me = request.caller();
		List<SpeedDateEntity> speedDates = new ArrayList<SpeedDateEntity>();
		for (SpeedDateEntity speedDate : data.speedDates.values())
			if (speedDate.userId == me.userId || data.visible(me, speedDate.userId) != null) {
				MyUserEntity owner = data.users.get(speedDate.userId);
				speedDate.senderName = owner.firstName;
				speedDate.photoGuid = owner.photoGuid;
				speedDate.distance = Profiles.distance(me, speedDate.latitude, speedDate.longt);
				speedDate.usersAttending = new VectorInt32();
				speedDate.usersAttendingGuids = new VectorString();
				choosers(data.attendings, speedDate.speedDateId, speedDate.usersAttending, speedDate.usersAttendingGuids);
				speedDate.interstedCount = speedDate.usersAttending.size();
				speedDates.add(speedDate);
			}
		sort(speedDates, request, speedDate -> speedDate.distance, speedDate -> speedDate.interstedCount);
		int page = request.number("page");
		return ServiceReplacement.paged(ODResponseOfPagedDataResponseOfSpeedDateEntity.class, speedDates, page,
				ServiceReplacement.PAGE_SIZE, page + 1);
	}

	/** Stored from the caller, active; the reply is its id. */
	Object postSpeedDate(Request request) throws Exception {
		SpeedDateEntity speedDate = new SpeedDateEntity(request.object("speedDate"));
		speedDate.speedDateId = ++data.lastId;
		speedDate.userId = request.caller().userId;
		speedDate.postTime = ServiceReplacement.now();
		speedDate.isActive = true;
		data.speedDates.put(speedDate.speedDateId, speedDate);
		return ServiceReplacement.ok(ODResponseOfInt32.class, speedDate.speedDateId);
	}
}
