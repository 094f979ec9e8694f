// Service replacement: lists of users (GetNearMe, GetSearchResults, GetMyFavourites,
// GetBlockedList, GetWhoLikedMe, GetWhoWatchedMe, GetSpeedDateAttendings, GetPicturesWallLikes).
// Blocked users and deleted accounts are left out of every list but the caller's block list.
package stubservice;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.NewSearchInput;
import com.EvbeVex.ODatingServices.ODResponseOfPagedDataResponseOfUserEntity;
import com.EvbeVex.ODatingServices.WS_Enums;

class Lists {

	private final Data data;
	private final Profiles profiles;

	Lists(Data data, Profiles profiles) {
		this.data = data;
		this.profiles = profiles;
	}

	/** Users of the gender (Default: any), online ones only if asked, nearest first. */
	Object getNearMe(Request request) throws Exception {
		MyUserEntity me = request.caller();
		WS_Enums.EnumProfileGender gender = WS_Enums.EnumProfileGender.fromString(request.text("gender"));
		boolean onlineOnly = request.flag("onlineOnly");
		List<MyUserEntity> users = new ArrayList<MyUserEntity>();
		for (int id : data.users.keySet()) {
			MyUserEntity user = data.visible(me, id);
			if (user != null && (gender == WS_Enums.EnumProfileGender.Default || user.myGender == gender)
					&& (user.isOnline || !onlineOnly))
				users.add(user);
		}
		users.sort(nearest(me));
		return profiles.page(users, me, request.number("page"));
	}

	/**
	 * Every filter of the search screen: user id or part of the name, distance in km, ages, the
	 * sought gender, region (or the caller's own with MyRegion), status, relation, food habit and
	 * online; 0 and Default filter nothing. Ordered by searchType.
	 */
	Object getSearchResults(Request request) throws Exception {
		MyUserEntity me = request.caller();
		NewSearchInput input = new NewSearchInput(request.object("input"));
		List<MyUserEntity> users = new ArrayList<MyUserEntity>();
		for (int id : data.users.keySet()) {
			MyUserEntity user = data.visible(me, id);
			if (user != null && fits(user, me, input, input.distance)
					&& (input.userId == 0 || user.userId == input.userId)
					&& (input.name == null || user.firstName != null
							&& user.firstName.toLowerCase().contains(input.name.toLowerCase()))
					&& (input.gender == WS_Enums.EnumProfileGender.Default || user.myGender == input.gender)
					&& (input.regionType != WS_Enums.EnumRegionType.MyRegion
							|| me.region == WS_Enums.EnumProfileRegion.Default || user.region == me.region)
					&& (input.region == WS_Enums.EnumProfileRegion.Default || user.region == input.region)
					&& (input.status == WS_Enums.EnumProfileStatus.Default || user.relationStatus == input.status)
					&& (input.relation == WS_Enums.EnumProfileRelation.Default || user.relationWanted == input.relation)
					&& (user.isOnline || !input.showOnline))
				users.add(user);
		}
		users.sort(order(input.searchType, me));
		return profiles.page(users, me, request.number("page"));
	}

	/** Ages (0: no limit), distance in km (0: none) and food habit (Default: any). */
	static boolean fits(MyUserEntity user, MyUserEntity me, NewSearchInput input, double km) {
		double distance = Profiles.distance(me, user.lat, user.longt);
		return (input.ageLimitMin == 0 || user.age >= input.ageLimitMin)
				&& (input.ageLimitMax == 0 || user.age <= input.ageLimitMax)
				&& (km == 0 || distance >= 0 && distance <= km)
				&& (input.foodHabbit == WS_Enums.EmumFoodHabbit.Default || user.foodHabbit == input.foodHabbit);
	}

	/** NearMe: nearest first; SeenLately: last seen first; JoinLately: newest account first. */
	static Comparator<MyUserEntity> order(WS_Enums.EnumSearchType type, MyUserEntity me) {
		if (type == WS_Enums.EnumSearchType.NearMe)
			return nearest(me);
		if (type == WS_Enums.EnumSearchType.SeenLately)
			return Comparator.comparing((MyUserEntity user) -> user.lastUpdate == null ? "" : user.lastUpdate).reversed();
		return Comparator.comparingInt((MyUserEntity user) -> user.userId).reversed();
	}

	/** Nearest first, those without a location last. */
	static Comparator<MyUserEntity> nearest(MyUserEntity me) {
		return Comparator.comparingDouble(user -> {
			double distance = Profiles.distance(me, user.lat, user.longt);
			return distance < 0 ? Double.MAX_VALUE : distance;
		});
	}

	/**
	 * Whom the caller chose (mine: favourites, blocks; the whole list, as the callers ask page 0
	 * only) or who chose him (likes, views: CurrentPage is the page served, as
	 * PicturesWallActivity counts its pages itself), newest first.
	 */
	Object related(Request request, Data.Relation relation, boolean mine) throws Exception {
		MyUserEntity me = request.caller();
		List<MyUserEntity> users = new ArrayList<MyUserEntity>();
		for (int id : mine ? relation.to(me.userId) : relation.from(me.userId)) {
			MyUserEntity user = relation == data.blocks ? data.active(id) : data.visible(me, id);
			if (user != null)
				users.add(user);
		}
		int page = mine ? 0 : request.number("page");
		return ServiceReplacement.paged(ODResponseOfPagedDataResponseOfUserEntity.class, profiles.seenBy(users, me), page,
				mine ? users.size() : ServiceReplacement.PAGE_SIZE, page);
	}

	/**
	 * Who chose the thing whose id is the parameter (attend a speed date, like a picture), the
	 * caller among them, all.
	 */
	Object whoChose(Request request, Data.Relation relation, String parameter) throws Exception {
		MyUserEntity me = request.caller();
		List<MyUserEntity> users = new ArrayList<MyUserEntity>();
		for (int id : relation.from(request.number(parameter))) {
			MyUserEntity user = id == me.userId ? me : data.visible(me, id);
			if (user != null)
				users.add(user);
		}
		return ServiceReplacement.paged(ODResponseOfPagedDataResponseOfUserEntity.class, profiles.seenBy(users, me), 0,
				users.size(), 0);
	}
}
