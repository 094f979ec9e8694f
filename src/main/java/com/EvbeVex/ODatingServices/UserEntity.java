/*
 * Maps one user profile between a SOAP web service reply and plain Java fields, and hands those
 * fields back to ksoap2 for serialization. The SoapObject constructor copies each named property
 * into its matching field. It accepts either a SoapPrimitive's text or a value that is already
 * typed, and it leaves a field at its Java default when its property is absent. To serialize,
 * ksoap2 reads getPropertyCount, then calls getPropertyInfo and getProperty for each index from 0
 * to 43, so those three methods must list the same properties in the same order. The
 * @SerializedName keys let Gson read and write the same profile as JSON under the service's
 * property names.
 */
package com.EvbeVex.ODatingServices;

import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Holds the profile as public, mutable fields with no validation. Any caller can change a field
 * after construction, and the new value is what getProperty later sends.
 */
public class UserEntity implements KvmSerializable {

	@SerializedName("UserId")
	public int userId;
	@SerializedName("FirstName")
	public String firstName;
	@SerializedName("Age")
	public int age;
	@SerializedName("ProfilePicUrl")
	public String profilePicUrl;
	@SerializedName("ProfilePics")
	public VectorInt32 profilePics;
	@SerializedName("Height")
	public int height;
	@SerializedName("Weight")
	public int weight;
	@SerializedName("IsOnline")
	public boolean isOnline;
	@SerializedName("IsILike")
	public boolean isILike;
	@SerializedName("IsLikeMe")
	public boolean isLikeMe;
	@SerializedName("IsIgnoreMe")
	public boolean isIgnoreMe;
	@SerializedName("IsIgnoreI")
	public boolean isIgnoreI;
	@SerializedName("IsMsg")
	public boolean isMsg;
	@SerializedName("IsFav")
	public boolean isFav;
	
	@SerializedName("IsWatchedMe")
	public boolean isWatchedMe;
	@SerializedName("IsIWatched")
	public boolean isIWatched;
	
	@SerializedName("IsNew")
	public boolean isNew;
	@SerializedName("IsPopular")
	public boolean isPopular;
	@SerializedName("WatchedMeDate")
	public String watchedMeDate;
	@SerializedName("LikedMeDate")
	public String likedMeDate;
	@SerializedName("Distance")
	public double distance;
	@SerializedName("About")
	public String about;
	@SerializedName("LookingFor")
	public String lookingFor;
	@SerializedName("Slogen")
	public String slogen;
	@SerializedName("Town")
	public String town;
	@SerializedName("Occupation")
	public String occupation;
	
	@SerializedName("LastUpdate")
	public String lastUpdate;
	@SerializedName("JoinedAt")
	public String joinedAt;
	
	@SerializedName("Likes")
	public int likes;
	
	@SerializedName("Views")
	public int views;
	
	@SerializedName("AgeLimitMinAge")
	public int ageLimitMinAge;
	@SerializedName("AgeLimitMaxAge")
	public int ageLimitMaxAge;
	
	@SerializedName("Education")
	public WS_Enums.EnumProfileEducation education;
	@SerializedName("MyGender")
	public WS_Enums.EnumProfileGender myGender;
	@SerializedName("WantGender")
	public WS_Enums.EnumProfileGender wantGender;
	@SerializedName("Region")
	public WS_Enums.EnumProfileRegion region;
	@SerializedName("RelationWanted")
	public WS_Enums.EnumProfileRelation relationWanted;
	@SerializedName("Smoking")
	public WS_Enums.EnumProfileSmoking smoking;
	@SerializedName("RelationStatus")
	public WS_Enums.EnumProfileStatus relationStatus;
	
	@SerializedName("FoodHabbit")
	public WS_Enums.EmumFoodHabbit foodHabbit;
	@SerializedName("RegistrationType")
	public WS_Enums.EnumRegistrationType registrationType;
	@SerializedName("Language")
	public String language;
	@SerializedName("UserRegion")
	public String userRegion;
	
	@SerializedName("PhotoGuid")
	public String photoGuid;
	
	
	/**
	 * No-arg constructor that Gson and other callers can use. Every field starts at its Java
	 * default: 0, false or null.
	 */
	public UserEntity(){
		
	}

	/**
	 * Walks the known property names one at a time. Each block runs only when hasProperty finds
	 * its name, so a property missing from the reply leaves its field at the default instead of
	 * failing the lookup. The blocks do not depend on each other, so their order has no effect.
	 */
	public UserEntity(SoapObject soapObject) {
		// A null source gives the same all-default object as the no-arg constructor instead of
		// throwing.
		if (soapObject == null)
			return;

		if (soapObject.hasProperty("UserId")) {
			Object obj = soapObject.getProperty("UserId");
			// getClass().equals requires exactly SoapPrimitive, so an instance of a subclass skips
			// this branch and reaches the typed check below. Integer.parseInt needs plain decimal
			// text: "27" gives 27, while "", "27.0" or text beyond the int range throws
			// NumberFormatException out of the constructor, and no object is produced.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.userId = Integer.parseInt(j.toString());
			} else if (obj != null && obj instanceof Number) {
				this.userId = (int) obj;
			}

		}
		if (soapObject.hasProperty("FirstName")) {
			Object obj = soapObject.getProperty("FirstName");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				// A SoapPrimitive's toString yields its text content, so string fields take the
				// text unchanged, including empty text.
				this.firstName = j.toString();
			} else if (obj != null && obj instanceof String) {
				this.firstName = (String) obj;
			}

		}
		if (soapObject.hasProperty("Age")) {
			Object obj = soapObject.getProperty("Age");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.age = Integer.parseInt(j.toString());
			} else if (obj != null && obj instanceof Number) {
				this.age = (int) obj;
			}

		}
		if (soapObject.hasProperty("ProfilePicUrl")) {
			Object obj = soapObject.getProperty("ProfilePicUrl");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.profilePicUrl = j.toString();
			} else if (obj != null && obj instanceof String) {
				this.profilePicUrl = (String) obj;
			}

		}
		if (soapObject.hasProperty("ProfilePics")) {
			// The value is cast to SoapObject without a type check, so ProfilePics must arrive as
			// a nested element. A primitive value here fails the cast with ClassCastException and
			// ends construction.
			SoapObject obj = (SoapObject) soapObject.getProperty("ProfilePics");
			this.profilePics = new VectorInt32(obj);

		}
		if (soapObject.hasProperty("Height")) {
			Object obj = soapObject.getProperty("Height");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.height = Integer.parseInt(j.toString());
			} else if (obj != null && obj instanceof Number) {
				this.height = (int) obj;
			}

		}
		if (soapObject.hasProperty("Weight")) {
			Object obj = soapObject.getProperty("Weight");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.weight = Integer.parseInt(j.toString());
			} else if (obj != null && obj instanceof Number) {
				this.weight = (int) obj;
			}

		}
		if (soapObject.hasProperty("IsOnline")) {
			Object obj = soapObject.getProperty("IsOnline");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				// Boolean.parseBoolean returns true only for "true" in any letter case. "TRUE"
				// gives true, while "1", "yes" or empty text give false, and no exception is
				// thrown.
				this.isOnline = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				this.isOnline = (boolean) obj;
			}

		}
		if (soapObject.hasProperty("IsILike")) {
			Object obj = soapObject.getProperty("IsILike");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.isILike = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				this.isILike = (boolean) obj;
			}

		}
		if (soapObject.hasProperty("IsLikeMe")) {
			Object obj = soapObject.getProperty("IsLikeMe");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.isLikeMe = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				this.isLikeMe = (boolean) obj;
			}

		}
		if (soapObject.hasProperty("IsIgnoreMe")) {
			Object obj = soapObject.getProperty("IsIgnoreMe");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.isIgnoreMe = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				this.isIgnoreMe = (boolean) obj;
			}

		}
		if (soapObject.hasProperty("IsIgnoreI")) {
			Object obj = soapObject.getProperty("IsIgnoreI");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.isIgnoreI = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				this.isIgnoreI = (boolean) obj;
			}

		}
		if (soapObject.hasProperty("IsMsg")) {
			Object obj = soapObject.getProperty("IsMsg");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.isMsg = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				this.isMsg = (boolean) obj;
			}

		}
		if (soapObject.hasProperty("IsFav")) {
			Object obj = soapObject.getProperty("IsFav");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.isFav = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				this.isFav = (boolean) obj;
			}

		}
		if (soapObject.hasProperty("IsWatchedMe")) {
			Object obj = soapObject.getProperty("IsWatchedMe");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.isWatchedMe = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				this.isWatchedMe = (boolean) obj;
			}

		}
		if (soapObject.hasProperty("IsIWatched")) {
			Object obj = soapObject.getProperty("IsIWatched");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.isIWatched = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				this.isIWatched = (boolean) obj;
			}
		}
		if (soapObject.hasProperty("IsNew")) {
			Object obj = soapObject.getProperty("IsNew");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.isNew = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				this.isNew = (boolean) obj;
			}

		}
		if (soapObject.hasProperty("IsPopular")) {
			Object obj = soapObject.getProperty("IsPopular");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.isPopular = Boolean.parseBoolean(j.toString());
			} else if (obj != null && obj instanceof Boolean) {
				this.isPopular = (boolean) obj;
			}

		}
		if (soapObject.hasProperty("WatchedMeDate")) {
			Object obj = soapObject.getProperty("WatchedMeDate");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				// Dates take the same string path as the other text fields, so a blank or odd
				// format is stored as is.
				this.watchedMeDate = j.toString();
			} else if (obj != null && obj instanceof String) {
				this.watchedMeDate = (String) obj;
			}

		}
		if (soapObject.hasProperty("LikedMeDate")) {
			Object obj = soapObject.getProperty("LikedMeDate");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.likedMeDate = j.toString();
			} else if (obj != null && obj instanceof String) {
				this.likedMeDate = (String) obj;
			}

		}
		if (soapObject.hasProperty("Distance")) {
			Object obj = soapObject.getProperty("Distance");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				// Double.parseDouble accepts decimal and exponent forms: "12.5" and "1.25E1" both
				// give 12.5. Text it cannot parse throws NumberFormatException out of the
				// constructor.
				this.distance = Double.parseDouble(j.toString());
			} else if (obj != null && obj instanceof Number) {
				// The (double) cast on an Object unboxes it through Double.
				this.distance = (double) obj;
			}
		}
		if (soapObject.hasProperty("About")) {
			Object obj = soapObject.getProperty("About");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.about = j.toString();
			} else if (obj != null && obj instanceof String) {
				this.about = (String) obj;
			}

		}
		if (soapObject.hasProperty("LookingFor")) {
			Object obj = soapObject.getProperty("LookingFor");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.lookingFor = j.toString();
			} else if (obj != null && obj instanceof String) {
				this.lookingFor = (String) obj;
			}
		}
		if (soapObject.hasProperty("Slogen")) {
			Object obj = soapObject.getProperty("Slogen");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.slogen = j.toString();
			} else if (obj != null && obj instanceof String) {
				this.slogen = (String) obj;
			}
		}
		if (soapObject.hasProperty("Town")) {
			Object obj = soapObject.getProperty("Town");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.town = j.toString();
			} else if (obj != null && obj instanceof String) {
				this.town = (String) obj;
			}

		}
		if (soapObject.hasProperty("Occupation")) {
			Object obj = soapObject.getProperty("Occupation");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.occupation = j.toString();
			} else if (obj != null && obj instanceof String) {
				this.occupation = (String) obj;
			}
		}
		if (soapObject.hasProperty("LastUpdate")) {
			Object obj = soapObject.getProperty("LastUpdate");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.lastUpdate = j.toString();
			} else if (obj != null && obj instanceof String) {
				this.lastUpdate = (String) obj;
			}
		}
		if (soapObject.hasProperty("JoinedAt")) {
			Object obj = soapObject.getProperty("JoinedAt");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.joinedAt = j.toString();
			} else if (obj != null && obj instanceof String) {
				this.joinedAt = (String) obj;
			}

		}

		if (soapObject.hasProperty("Likes")) {
			Object obj = soapObject.getProperty("Likes");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				// Likes, Views and the two age limits use the same integer parsing as UserId, so
				// bad text in any of them aborts the constructor in the same way.
				this.likes = Integer.parseInt(j.toString());
			} else if (obj != null && obj instanceof Number) {
				this.likes = (int) obj;
			}

		}
		
		if (soapObject.hasProperty("Views")) {
			Object obj = soapObject.getProperty("Views");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.views = Integer.parseInt(j.toString());
			} else if (obj != null && obj instanceof Number) {
				this.views = (int) obj;
			}

		}

		if (soapObject.hasProperty("AgeLimitMinAge")) {
			Object obj = soapObject.getProperty("AgeLimitMinAge");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.ageLimitMinAge = Integer.parseInt(j.toString());
			} else if (obj != null && obj instanceof Number) {
				this.ageLimitMinAge = (int) obj;
			}

		}
		if (soapObject.hasProperty("AgeLimitMaxAge")) {
			Object obj = soapObject.getProperty("AgeLimitMaxAge");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.ageLimitMaxAge = Integer.parseInt(j.toString());
			} else if (obj != null && obj instanceof Number) {
				this.ageLimitMaxAge = (int) obj;
			}

		}
		if (soapObject.hasProperty("Education")) {
			Object obj = soapObject.getProperty("Education");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				// Enum values are read only from a SoapPrimitive's text; there is no else branch.
				// Any other value type leaves the field null, which getProperty sends as nil.
				this.education = WS_Enums.EnumProfileEducation.fromString(j.toString());
			}

		}
		if (soapObject.hasProperty("MyGender")) {
			Object obj = soapObject.getProperty("MyGender");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				// MyGender and WantGender both go through EnumProfileGender.fromString, so the two
				// fields accept the same set of texts.
				this.myGender = WS_Enums.EnumProfileGender.fromString(j.toString());
			}

		}
		if (soapObject.hasProperty("WantGender")) {
			Object obj = soapObject.getProperty("WantGender");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.wantGender = WS_Enums.EnumProfileGender.fromString(j.toString());
			}

		}
		if (soapObject.hasProperty("Region")) {
			Object obj = soapObject.getProperty("Region");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.region = WS_Enums.EnumProfileRegion.fromString(j.toString());
			}

		}
		if (soapObject.hasProperty("RelationWanted")) {
			Object obj = soapObject.getProperty("RelationWanted");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.relationWanted = WS_Enums.EnumProfileRelation.fromString(j.toString());
			}

		}
		if (soapObject.hasProperty("Smoking")) {
			Object obj = soapObject.getProperty("Smoking");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.smoking = WS_Enums.EnumProfileSmoking.fromString(j.toString());
			}

		}
		if (soapObject.hasProperty("RelationStatus")) {
			Object obj = soapObject.getProperty("RelationStatus");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.relationStatus = WS_Enums.EnumProfileStatus.fromString(j.toString());
			}

		}
		
		if (soapObject.hasProperty("FoodHabbit")) {
			Object obj = soapObject.getProperty("FoodHabbit");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.foodHabbit = WS_Enums.EmumFoodHabbit.fromString(j.toString());
			}

		}
		
		if (soapObject.hasProperty("RegistrationType")) {
			Object obj = soapObject.getProperty("RegistrationType");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.registrationType = WS_Enums.EnumRegistrationType.fromString(j.toString());
			}

		}
		if (soapObject.hasProperty("Language")) {
			Object obj = soapObject.getProperty("Language");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.language = j.toString();
			} else if (obj != null && obj instanceof String) {
				this.language = (String) obj;
			}

		}
		if (soapObject.hasProperty("UserRegion")) {
			Object obj = soapObject.getProperty("UserRegion");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				this.userRegion = j.toString();
			} else if (obj != null && obj instanceof String) {
				this.userRegion = (String) obj;
			}

		}
		if (soapObject.hasProperty("PhotoGuid")) {
			Object obj = soapObject.getProperty("PhotoGuid");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				// The last property read. It sets the field without a "this." prefix, which has
				// the same effect as the other blocks.
				photoGuid = j.toString();
			} else if (obj != null && obj instanceof String) {
				photoGuid = (String) obj;
			}

		}

	}

	/**
	 * Returns the value for one slot, in the same index order that getPropertyInfo uses for names
	 * and types. Int, boolean and double fields are autoboxed. An index outside 0 to 43 falls out
	 * of the switch and returns null.
	 */
	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			// Primitive slots always have a value, 0 or false when unset, unlike the String and
			// object slots, which may be null.
			return this.userId;
		case 1:
			return this.firstName;
		case 2:
			return this.age;
		case 3:
			return this.profilePicUrl;
		case 4:
			// Returned as the same VectorInt32 instance the entity holds, or null if the reply had
			// none. Its own serialization happens outside this class.
			return this.profilePics;
		case 5:
			return this.height;
		case 6:
			return this.weight;
		case 7:
			return this.isOnline;
		case 8:
			return this.isILike;
		case 9:
			return this.isLikeMe;
		case 10:
			return this.isIgnoreMe;
		case 11:
			return this.isIgnoreI;
		case 12:
			return this.isMsg;
		case 13:
			return this.isFav;
		case 14:
			return this.isWatchedMe;
		case 15:
			return this.isIWatched;
		case 16:
			return this.isNew;
		case 17:
			return this.isPopular;
		case 18:
			return this.watchedMeDate;
		case 19:
			return this.likedMeDate;
		case 20:
			// Autoboxed to Double, which matches the Double.class type that getPropertyInfo
			// declares at index 20.
			return this.distance;
		case 21:
			return this.about;
		case 22:
			return this.lookingFor;
		case 23:
			return this.slogen;
		case 24:
			return this.town;
		case 25:
			return this.occupation;
		case 26:
			return this.lastUpdate;
		case 27:
			return this.joinedAt;
		case 28:
			return this.likes;
		case 29:
			return this.views;
		case 30:
			return this.ageLimitMinAge;
		case 31:
			return this.ageLimitMaxAge;
		case 32:
			// Indices 32 to 40 send each enum field as its toString() text, or null (written as
			// nil) while the field is unset: the default constructor and a SOAP reply without the
			// value leave it null.
			return this.education == null ? null : this.education.toString();
		case 33:
			return this.myGender == null ? null : this.myGender.toString();
		case 34:
			return this.wantGender == null ? null : this.wantGender.toString();
		case 35:
			return this.region == null ? null : this.region.toString();
		case 36:
			return this.relationWanted == null ? null : this.relationWanted.toString();
		case 37:
			return this.smoking == null ? null : this.smoking.toString();
		case 38:
			return this.relationStatus == null ? null : this.relationStatus.toString();
		case 39:
			return this.foodHabbit == null ? null : this.foodHabbit.toString();
		case 40:
			return this.registrationType == null ? null : this.registrationType.toString();
		case 41:
			// Indices 41 to 43 close the list; each returns its string field directly and may be
			// null.
			return this.language;
		case 42:
			return this.userRegion;
		case 43:
			return this.photoGuid;
		}
		return null;
	}

	/**
	 * ksoap2 asks only for indices below this count, so 44 covers indices 0 to 43. A field given a
	 * case at index 44 would never be serialized until this number is raised along with both
	 * switches.
	 */
	@Override
	public int getPropertyCount() {
		return 44;
	}

	/**
	 * Fills in the element name and type for one index. The name is the same key the SOAP
	 * constructor reads, so a value read from the service is written back under the same name. The
	 * properties table is never consulted, and an index outside 0 to 43 leaves info unchanged.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "UserId";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "FirstName";
			break;
		case 2:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Age";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ProfilePicUrl";
			break;
		case 4:
			// Declared as a vector because getProperty hands back the VectorInt32 object at this
			// index rather than a primitive.
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "ProfilePics";
			break;
		case 5:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Height";
			break;
		case 6:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Weight";
			break;
		case 7:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsOnline";
			break;
		case 8:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsILike";
			break;
		case 9:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsLikeMe";
			break;
		case 10:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsIgnoreMe";
			break;
		case 11:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsIgnoreI";
			break;
		case 12:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsMsg";
			break;
		case 13:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsFav";
			break;
		case 14:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsWatchedMe";
			break;
		case 15:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsIWatched";
			break;
		case 16:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsNew";
			break;
		case 17:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "IsPopular";
			break;
		case 18:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "WatchedMeDate";
			break;
		case 19:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "LikedMeDate";
			break;
		case 20:
			// Distance is typed directly as Double.class, which matches the boxed Double that
			// getProperty returns at index 20.
			info.type = Double.class;
			info.name = "Distance";
			break;
		case 21:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "About";
			break;
		case 22:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "LookingFor";
			break;
		case 23:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Slogen";
			break;
		case 24:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Town";
			break;
		case 25:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Occupation";
			break;
		case 26:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "LastUpdate";
			break;
		case 27:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "JoinedAt";
			break;
		case 28:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Likes";
			break;
		case 29:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Views";
			break;
		case 30:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "AgeLimitMinAge";
			break;
		case 31:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "AgeLimitMaxAge";
			break;
		// The enum slots from 32 to 40 are declared as strings because getProperty returns their
		// toString text rather than the enum constant itself.
		case 32:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Education";
			break;
		case 33:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MyGender";
			break;
		case 34:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "WantGender";
			break;
		case 35:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Region";
			break;
		case 36:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RelationWanted";
			break;
		case 37:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Smoking";
			break;
		case 38:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RelationStatus";
			break;
		case 39:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "FoodHabbit";
			break;
		case 40:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "RegistrationType";
			break;
		case 41:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Language";
			break;
		case 42:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "UserRegion";
			break;
		case 43:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "PhotoGuid";
			break;
		}

	}

	@Override
	public void setProperty(int index, Object value) {

	}

}
