/*
 * Maps one user profile record between ksoap2 SOAP objects and plain public fields. The SoapObject
 * constructor looks up each named property, parses SoapPrimitive text into int, double, boolean,
 * String or WS_Enums values, and passes nested objects to the VectorFBPictureEntity, LoginStatus
 * and VectorInt32 constructors. For serialization, ksoap2 drives the KvmSerializable methods:
 * getPropertyCount reports 61 slots, and for each index getPropertyInfo names and types the slot
 * while getProperty returns its value. All three methods share one index order, so adding or
 * moving a field means changing all of them together. The constructor's property names must also
 * match the names set in getPropertyInfo.
 */
package com.EvbeVex.ODatingServices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Holds every profile value in a public field with no accessors. Any field the constructor does
 * not fill keeps the Java default: 0 for int, 0.0 for double, false for boolean and null for
 * references.
 */
public class MyUserEntity implements KvmSerializable 
{
	/**
	 * Sent as PropertyInfo.INTEGER_CLASS at index 0, and read back from the "Unread" property.
	 */
	public int		unread;
	public int		blocked;
	public boolean		isAdmin;
	public String		currentAddress;
	public String		profilePicDataBase64;
	public String		lastName;
	public String		email;
	public String		appRegion;
	public String		deviceId;
	public String		accessToken;
	public String		facebookId;
	/**
	 * Coordinates are kept as doubles. Both are typed Double.class in getPropertyInfo rather than
	 * with one of the PropertyInfo constants.
	 */
	public double		lat;
	public double		longt;
	/**
	 * Enum-typed fields go on the wire as text. getProperty returns their toString, and
	 * getPropertyInfo declares them as STRING_CLASS.
	 */
	public WS_Enums.EnumDeviceType		deviceType;
	/**
	 * Nested collection built by VectorFBPictureEntity from a child SoapObject. getProperty
	 * returns this object itself, not a string form of it.
	 */
	public VectorFBPictureEntity		profilePicsUpdate;
	public LoginStatus		loginStatus;
	public String		ipAddress;
	public int		userId;
	public String		firstName;
	public int		age;
	public String		profilePicUrl;
	public VectorInt32		profilePics;
	public int		height;
	public int		weight;
	public boolean		isOnline;
	public boolean		isILike;
	public boolean		isLikeMe;
	public boolean		isIgnoreMe;
	public boolean		isIgnoreI;
	public boolean		isMsg;
	public boolean		isFav;
	public boolean		isWatchedMe;
	public boolean		isIWatched;
	public boolean		isNew;
	public boolean		isPopular;
	public String		watchedMeDate;
	public String		likedMeDate;
	public double		distance;
	public String		about;
	public String		lookingFor;
	public String		slogen;
	public String		town;
	public String		occupation;
	public String		lastUpdate;
	public String		joinedAt;
	public int		likes;
	public int		views;
	public int		ageLimitMinAge;
	public int		ageLimitMaxAge;
	/**
	 * These nine enum fields, plus deviceType, stay null unless the response carries a
	 * SoapPrimitive for them. Serializing while any one of them is null fails in getProperty.
	 */
	public WS_Enums.EnumProfileEducation		education;
	public WS_Enums.EnumProfileGender		myGender;
	public WS_Enums.EnumProfileGender		wantGender;
	public WS_Enums.EnumProfileRegion		region;
	public WS_Enums.EnumProfileRelation		relationWanted;
	public WS_Enums.EnumProfileSmoking		smoking;
	public WS_Enums.EnumProfileStatus		relationStatus;
	public WS_Enums.EmumFoodHabbit		foodHabbit;
	public WS_Enums.EnumRegistrationType		registrationType;
	public String		language;
	public String		userRegion;
	public String		photoGuid;
	
	
	/**
	 * Leaves every field at its default. The caller must set all ten enum-typed fields before
	 * ksoap2 serializes the object, because getProperty calls toString on each of them.
	 */
	public MyUserEntity()
	{
	}
	
	/**
	 * Fills fields from a SOAP response, one independent block per property, so the order of the
	 * blocks does not matter. An absent property leaves its field at its default. Scalar blocks
	 * accept either a SoapPrimitive, whose text is parsed, or a value that is already a Number,
	 * Boolean or String, which is cast. Any other type is ignored.
	 */
	public MyUserEntity(SoapObject obj)
	{
		// A null response yields an object with all default values, the same as the no-arg
		// constructor.
		if (obj == null)
			return;
		if (obj.hasProperty("Unread"))
		{
			Object j = obj.getProperty("Unread");
			// getClass().equals matches SoapPrimitive exactly, so a subclass of SoapPrimitive does
			// not take this branch. It falls to the instanceof check below and is ignored there.
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				// The primitive's text is parsed in base 10. For example, "5" gives unread = 5.
				// Non-numeric or empty text makes Integer.parseInt throw NumberFormatException,
				// which escapes the constructor and leaves no object.
				this.unread = Integer.parseInt(j2.toString());
			}
			else if (j != null && j instanceof Number)
			{
				// Handles a value that ksoap2 has already converted. The cast from Object to int
				// unboxes it.
				this.unread = (int) j;
			}
		}

		if (obj.hasProperty("Blocked"))
		{
			Object j = obj.getProperty("Blocked");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.blocked = Integer.parseInt(j2.toString());
			}
			else if (j != null && j instanceof Number)
			{
				this.blocked = (int) j;
			}
		}

		if (obj.hasProperty("IsAdmin"))
		{
			Object j = obj.getProperty("IsAdmin");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				// Boolean.parseBoolean ignores case and never throws. "true" or "TRUE" give true,
				// while "1", "yes" or empty text give false.
				this.isAdmin = Boolean.parseBoolean(j2.toString());
			}
			else if (j != null && j instanceof Boolean)
			{
				this.isAdmin = (boolean) j;
			}
		}

		// The key here is lower camel case, unlike most of its neighbours. getPropertyInfo uses
		// the same spelling at index 3, so both places must change together.
		if (obj.hasProperty("currentAddress"))
		{
			Object j = obj.getProperty("currentAddress");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				// The text is stored exactly as received, with no trimming and no check for empty
				// strings.
				this.currentAddress = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.currentAddress = (String) j;
			}
		}

		if (obj.hasProperty("ProfilePicDataBase64"))
		{
			Object j = obj.getProperty("ProfilePicDataBase64");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.profilePicDataBase64 = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.profilePicDataBase64 = (String) j;
			}
		}

		if (obj.hasProperty("LastName"))
		{
			Object j = obj.getProperty("LastName");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.lastName = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.lastName = (String) j;
			}
		}

		if (obj.hasProperty("Email"))
		{
			Object j = obj.getProperty("Email");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.email = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.email = (String) j;
			}
		}

		if (obj.hasProperty("AppRegion"))
		{
			Object j = obj.getProperty("AppRegion");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.appRegion = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.appRegion = (String) j;
			}
		}

		if (obj.hasProperty("DeviceId"))
		{
			Object j = obj.getProperty("DeviceId");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.deviceId = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.deviceId = (String) j;
			}
		}

		if (obj.hasProperty("AccessToken"))
		{
			Object j = obj.getProperty("AccessToken");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.accessToken = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.accessToken = (String) j;
			}
		}

		if (obj.hasProperty("FacebookId"))
		{
			Object j = obj.getProperty("FacebookId");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.facebookId = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.facebookId = (String) j;
			}
		}

		if (obj.hasProperty("Lat"))
		{
			Object j = obj.getProperty("Lat");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				// Double.parseDouble accepts decimal or exponent text. For example, "32.08" gives
				// lat = 32.08. Unparseable text throws NumberFormatException.
				this.lat = Double.parseDouble(j2.toString());
			}
			else if (j != null && j instanceof Number)
			{
				this.lat = (double) j;
			}
		}

		if (obj.hasProperty("Longt"))
		{
			Object j = obj.getProperty("Longt");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.longt = Double.parseDouble(j2.toString());
			}
			else if (j != null && j instanceof Number)
			{
				this.longt = (double) j;
			}
		}

		if (obj.hasProperty("DeviceType"))
		{
			Object j = obj.getProperty("DeviceType");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				// Only the SoapPrimitive form is handled. A value of any other type leaves
				// deviceType null. How unknown text is mapped depends on
				// WS_Enums.EnumDeviceType.fromString.
				this.deviceType = WS_Enums.EnumDeviceType.fromString(j2.toString());
			}
		}

		if (obj.hasProperty("ProfilePicsUpdate"))
		{
			// The property must hold a SoapObject. A SoapPrimitive or any other type makes this
			// cast throw ClassCastException.
			SoapObject j = (SoapObject) obj.getProperty("ProfilePicsUpdate");
			
			this.profilePicsUpdate = new VectorFBPictureEntity(j);
		}

		// Lower camel key, matching the name getPropertyInfo gives index 15. The child object is
		// parsed by the LoginStatus constructor.
		if (obj.hasProperty("loginStatus"))
		{
			SoapObject j = (SoapObject) obj.getProperty("loginStatus");
			
			this.loginStatus = new LoginStatus(j);
		}

		if (obj.hasProperty("IpAddress"))
		{
			Object j = obj.getProperty("IpAddress");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.ipAddress = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.ipAddress = (String) j;
			}
		}

		if (obj.hasProperty("UserId"))
		{
			Object j = obj.getProperty("UserId");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				// For example, text "1024" gives userId = 1024. The field stays 0 when the
				// property is absent, so 0 cannot be told apart from a missing id.
				this.userId = Integer.parseInt(j2.toString());
			}
			else if (j != null && j instanceof Number)
			{
				this.userId = (int) j;
			}
		}

		if (obj.hasProperty("FirstName"))
		{
			Object j = obj.getProperty("FirstName");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.firstName = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.firstName = (String) j;
			}
		}

		if (obj.hasProperty("Age"))
		{
			Object j = obj.getProperty("Age");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.age = Integer.parseInt(j2.toString());
			}
			else if (j != null && j instanceof Number)
			{
				this.age = (int) j;
			}
		}

		if (obj.hasProperty("ProfilePicUrl"))
		{
			Object j = obj.getProperty("ProfilePicUrl");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.profilePicUrl = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.profilePicUrl = (String) j;
			}
		}

		if (obj.hasProperty("ProfilePics"))
		{
			// The same cast rule applies. The child SoapObject is handed to VectorInt32, and
			// getPropertyInfo later declares it as VECTOR_CLASS.
			SoapObject j = (SoapObject) obj.getProperty("ProfilePics");
			
			this.profilePics = new VectorInt32(j);
		}

		if (obj.hasProperty("Height"))
		{
			Object j = obj.getProperty("Height");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.height = Integer.parseInt(j2.toString());
			}
			else if (j != null && j instanceof Number)
			{
				this.height = (int) j;
			}
		}

		if (obj.hasProperty("Weight"))
		{
			Object j = obj.getProperty("Weight");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.weight = Integer.parseInt(j2.toString());
			}
			else if (j != null && j instanceof Number)
			{
				this.weight = (int) j;
			}
		}

		if (obj.hasProperty("IsOnline"))
		{
			Object j = obj.getProperty("IsOnline");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.isOnline = Boolean.parseBoolean(j2.toString());
			}
			else if (j != null && j instanceof Boolean)
			{
				this.isOnline = (boolean) j;
			}
		}

		if (obj.hasProperty("IsILike"))
		{
			Object j = obj.getProperty("IsILike");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.isILike = Boolean.parseBoolean(j2.toString());
			}
			else if (j != null && j instanceof Boolean)
			{
				this.isILike = (boolean) j;
			}
		}

		if (obj.hasProperty("IsLikeMe"))
		{
			Object j = obj.getProperty("IsLikeMe");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.isLikeMe = Boolean.parseBoolean(j2.toString());
			}
			else if (j != null && j instanceof Boolean)
			{
				this.isLikeMe = (boolean) j;
			}
		}

		if (obj.hasProperty("IsIgnoreMe"))
		{
			Object j = obj.getProperty("IsIgnoreMe");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.isIgnoreMe = Boolean.parseBoolean(j2.toString());
			}
			else if (j != null && j instanceof Boolean)
			{
				this.isIgnoreMe = (boolean) j;
			}
		}

		if (obj.hasProperty("IsIgnoreI"))
		{
			Object j = obj.getProperty("IsIgnoreI");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.isIgnoreI = Boolean.parseBoolean(j2.toString());
			}
			else if (j != null && j instanceof Boolean)
			{
				this.isIgnoreI = (boolean) j;
			}
		}

		if (obj.hasProperty("IsMsg"))
		{
			Object j = obj.getProperty("IsMsg");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.isMsg = Boolean.parseBoolean(j2.toString());
			}
			else if (j != null && j instanceof Boolean)
			{
				this.isMsg = (boolean) j;
			}
		}

		if (obj.hasProperty("IsFav"))
		{
			Object j = obj.getProperty("IsFav");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.isFav = Boolean.parseBoolean(j2.toString());
			}
			else if (j != null && j instanceof Boolean)
			{
				this.isFav = (boolean) j;
			}
		}

		if (obj.hasProperty("IsWatchedMe"))
		{
			Object j = obj.getProperty("IsWatchedMe");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.isWatchedMe = Boolean.parseBoolean(j2.toString());
			}
			else if (j != null && j instanceof Boolean)
			{
				this.isWatchedMe = (boolean) j;
			}
		}

		if (obj.hasProperty("IsIWatched"))
		{
			Object j = obj.getProperty("IsIWatched");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.isIWatched = Boolean.parseBoolean(j2.toString());
			}
			else if (j != null && j instanceof Boolean)
			{
				this.isIWatched = (boolean) j;
			}
		}

		if (obj.hasProperty("IsNew"))
		{
			Object j = obj.getProperty("IsNew");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.isNew = Boolean.parseBoolean(j2.toString());
			}
			else if (j != null && j instanceof Boolean)
			{
				this.isNew = (boolean) j;
			}
		}

		if (obj.hasProperty("IsPopular"))
		{
			Object j = obj.getProperty("IsPopular");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.isPopular = Boolean.parseBoolean(j2.toString());
			}
			else if (j != null && j instanceof Boolean)
			{
				this.isPopular = (boolean) j;
			}
		}

		// Dates are kept as the raw text from the service. No date parsing or format check happens
		// here.
		if (obj.hasProperty("WatchedMeDate"))
		{
			Object j = obj.getProperty("WatchedMeDate");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.watchedMeDate = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.watchedMeDate = (String) j;
			}
		}

		if (obj.hasProperty("LikedMeDate"))
		{
			Object j = obj.getProperty("LikedMeDate");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.likedMeDate = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.likedMeDate = (String) j;
			}
		}

		if (obj.hasProperty("Distance"))
		{
			Object j = obj.getProperty("Distance");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				// Parsed the same way as lat and longt. It defaults to 0.0 when absent, which
				// looks the same as a real distance of zero.
				this.distance = Double.parseDouble(j2.toString());
			}
			else if (j != null && j instanceof Number)
			{
				this.distance = (double) j;
			}
		}

		if (obj.hasProperty("About"))
		{
			Object j = obj.getProperty("About");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.about = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.about = (String) j;
			}
		}

		if (obj.hasProperty("LookingFor"))
		{
			Object j = obj.getProperty("LookingFor");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.lookingFor = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.lookingFor = (String) j;
			}
		}

		if (obj.hasProperty("Slogen"))
		{
			Object j = obj.getProperty("Slogen");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.slogen = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.slogen = (String) j;
			}
		}

		if (obj.hasProperty("Town"))
		{
			Object j = obj.getProperty("Town");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.town = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.town = (String) j;
			}
		}

		if (obj.hasProperty("Occupation"))
		{
			Object j = obj.getProperty("Occupation");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.occupation = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.occupation = (String) j;
			}
		}

		if (obj.hasProperty("LastUpdate"))
		{
			Object j = obj.getProperty("LastUpdate");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.lastUpdate = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.lastUpdate = (String) j;
			}
		}

		if (obj.hasProperty("JoinedAt"))
		{
			Object j = obj.getProperty("JoinedAt");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.joinedAt = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.joinedAt = (String) j;
			}
		}

		if (obj.hasProperty("Likes"))
		{
			Object j = obj.getProperty("Likes");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.likes = Integer.parseInt(j2.toString());
			}
			else if (j != null && j instanceof Number)
			{
				this.likes = (int) j;
			}
		}

		if (obj.hasProperty("Views"))
		{
			Object j = obj.getProperty("Views");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.views = Integer.parseInt(j2.toString());
			}
			else if (j != null && j instanceof Number)
			{
				this.views = (int) j;
			}
		}

		// The two limits are read independently. Nothing here checks that the minimum is at most
		// the maximum.
		if (obj.hasProperty("AgeLimitMinAge"))
		{
			Object j = obj.getProperty("AgeLimitMinAge");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.ageLimitMinAge = Integer.parseInt(j2.toString());
			}
			else if (j != null && j instanceof Number)
			{
				this.ageLimitMinAge = (int) j;
			}
		}

		if (obj.hasProperty("AgeLimitMaxAge"))
		{
			Object j = obj.getProperty("AgeLimitMaxAge");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.ageLimitMaxAge = Integer.parseInt(j2.toString());
			}
			else if (j != null && j instanceof Number)
			{
				this.ageLimitMaxAge = (int) j;
			}
		}

		if (obj.hasProperty("Education"))
		{
			Object j = obj.getProperty("Education");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				// Same SoapPrimitive-only rule as DeviceType: the text goes to the enum's
				// fromString, and any other value leaves the field null.
				this.education = WS_Enums.EnumProfileEducation.fromString(j2.toString());
			}
		}

		if (obj.hasProperty("MyGender"))
		{
			Object j = obj.getProperty("MyGender");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.myGender = WS_Enums.EnumProfileGender.fromString(j2.toString());
			}
		}

		if (obj.hasProperty("WantGender"))
		{
			Object j = obj.getProperty("WantGender");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.wantGender = WS_Enums.EnumProfileGender.fromString(j2.toString());
			}
		}

		if (obj.hasProperty("Region"))
		{
			Object j = obj.getProperty("Region");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.region = WS_Enums.EnumProfileRegion.fromString(j2.toString());
			}
		}

		if (obj.hasProperty("RelationWanted"))
		{
			Object j = obj.getProperty("RelationWanted");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.relationWanted = WS_Enums.EnumProfileRelation.fromString(j2.toString());
			}
		}

		if (obj.hasProperty("Smoking"))
		{
			Object j = obj.getProperty("Smoking");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.smoking = WS_Enums.EnumProfileSmoking.fromString(j2.toString());
			}
		}

		if (obj.hasProperty("RelationStatus"))
		{
			Object j = obj.getProperty("RelationStatus");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.relationStatus = WS_Enums.EnumProfileStatus.fromString(j2.toString());
			}
		}

		// The key must be spelled exactly as the service and getPropertyInfo spell it, including
		// the doubled letters.
		if (obj.hasProperty("FoodHabbit"))
		{
			Object j = obj.getProperty("FoodHabbit");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.foodHabbit = WS_Enums.EmumFoodHabbit.fromString(j2.toString());
			}
		}

		if (obj.hasProperty("RegistrationType"))
		{
			Object j = obj.getProperty("RegistrationType");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.registrationType = WS_Enums.EnumRegistrationType.fromString(j2.toString());
			}
		}

		if (obj.hasProperty("Language"))
		{
			Object j = obj.getProperty("Language");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.language = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.language = (String) j;
			}
		}

		if (obj.hasProperty("UserRegion"))
		{
			Object j = obj.getProperty("UserRegion");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.userRegion = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.userRegion = (String) j;
			}
		}

		// Last block. The same key is used at index 60 in getPropertyInfo, the final slot that
		// getPropertyCount covers.
		if (obj.hasProperty("PhotoGuid"))
		{
			Object j = obj.getProperty("PhotoGuid");
			if (j != null && j.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j2 =(SoapPrimitive) j;

				this.photoGuid = j2.toString();
			}
			else if (j != null && j instanceof String)
			{
				this.photoGuid = (String) j;
			}
		}

		
	}
	
	/**
	 * Returns the value for one serialization slot. The index order here must match
	 * getPropertyInfo, or ksoap2 will write a value under the wrong element name and type.
	 */
	@Override
	public Object getProperty(int index) 
	{
		switch (index)
		{
			case 0:

				// int, boolean and double fields are autoboxed to Integer, Boolean and Double. For
				// example, unread = 3 is returned as Integer 3.
				return this.unread;

			case 1:

				return this.blocked;

			case 2:

				return this.isAdmin;

			case 3:

				return this.currentAddress;

			case 4:

				return this.profilePicDataBase64;

			case 5:

				return this.lastName;

			case 6:

				return this.email;

			case 7:

				return this.appRegion;

			case 8:

				return this.deviceId;

			case 9:

				return this.accessToken;

			case 10:

				return this.facebookId;

			case 11:

				return this.lat;

			case 12:

				return this.longt;

			case 13:

				// toString is called directly, so a null deviceType throws NullPointerException
				// during serialization.
				return this.deviceType.toString();

			case 14:

				// The nested objects are returned as they are, and ksoap2 serializes them through
				// their own definitions. A null here is passed through as null.
				return this.profilePicsUpdate;

			case 15:

				return this.loginStatus;

			case 16:

				return this.ipAddress;

			case 17:

				return this.userId;

			case 18:

				return this.firstName;

			case 19:

				return this.age;

			case 20:

				return this.profilePicUrl;

			case 21:

				return this.profilePics;

			case 22:

				return this.height;

			case 23:

				return this.weight;

			case 24:

				return this.isOnline;

			case 25:

				return this.isILike;

			case 26:

				return this.isLikeMe;

			case 27:

				return this.isIgnoreMe;

			case 28:

				return this.isIgnoreI;

			case 29:

				return this.isMsg;

			case 30:

				return this.isFav;

			case 31:

				return this.isWatchedMe;

			case 32:

				return this.isIWatched;

			case 33:

				return this.isNew;

			case 34:

				return this.isPopular;

			case 35:

				return this.watchedMeDate;

			case 36:

				return this.likedMeDate;

			case 37:

				return this.distance;

			case 38:

				return this.about;

			case 39:

				return this.lookingFor;

			case 40:

				return this.slogen;

			case 41:

				return this.town;

			case 42:

				return this.occupation;

			case 43:

				return this.lastUpdate;

			case 44:

				return this.joinedAt;

			case 45:

				return this.likes;

			case 46:

				return this.views;

			case 47:

				return this.ageLimitMinAge;

			case 48:

				return this.ageLimitMaxAge;

			case 49:

				// Indices 49 to 57 all return enum text. Each one needs a non-null field, or
				// toString throws.
				return this.education.toString();

			case 50:

				return this.myGender.toString();

			case 51:

				return this.wantGender.toString();

			case 52:

				return this.region.toString();

			case 53:

				return this.relationWanted.toString();

			case 54:

				return this.smoking.toString();

			case 55:

				return this.relationStatus.toString();

			case 56:

				return this.foodHabbit.toString();

			case 57:

				return this.registrationType.toString();

			case 58:

				return this.language;

			case 59:

				return this.userRegion;

			case 60:

				return this.photoGuid;

		}
		// Any index outside 0 to 60 falls through the switch and returns null.
		return null;
	}
	
	@Override
	public int getPropertyCount() 
	{
		// Must equal the number of switch cases in getProperty and getPropertyInfo. Returning more
		// than 61 would send null slots with unset names.
		return 61;
	}

	/**
	 * Fills in the element name and type for one slot. ksoap2 pairs this with getProperty for the
	 * same index. The Hashtable argument is not read. An index outside 0 to 60 leaves info
	 * unchanged.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable h, PropertyInfo info) 
	{
		switch (index)
		{
			case 0:

				// INTEGER_CLASS matches the boxed Integer that getProperty returns for index 0.
				info.type = PropertyInfo.INTEGER_CLASS;

				info.name = "Unread";

				break;

			case 1:

				info.type = PropertyInfo.INTEGER_CLASS;

				info.name = "Blocked";

				break;

			case 2:

				info.type = PropertyInfo.BOOLEAN_CLASS;

				info.name = "IsAdmin";

				break;

			case 3:

				info.type = PropertyInfo.STRING_CLASS;

				// Names set here become the element names on the wire, and they match the keys
				// read by the constructor.
				info.name = "currentAddress";

				break;

			case 4:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "ProfilePicDataBase64";

				break;

			case 5:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "LastName";

				break;

			case 6:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "Email";

				break;

			case 7:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "AppRegion";

				break;

			case 8:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "DeviceId";

				break;

			case 9:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "AccessToken";

				break;

			case 10:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "FacebookId";

				break;

			case 11:

				// Double.class is given directly here, matching the boxed Double that getProperty
				// returns for lat.
				info.type = Double.class;

				info.name = "Lat";

				break;

			case 12:

				info.type = Double.class;

				info.name = "Longt";

				break;

			case 13:

				// Declared as a string because getProperty sends deviceType.toString() rather than
				// the enum itself.
				info.type = PropertyInfo.STRING_CLASS;

				info.name = "DeviceType";

				break;

			case 14:

				// ProfilePicsUpdate is declared as VECTOR_CLASS. getProperty hands back the
				// VectorFBPictureEntity instance for this slot.
				info.type = PropertyInfo.VECTOR_CLASS;

				info.name = "ProfilePicsUpdate";

				break;

			case 15:

				// The nested login status is typed with its own class rather than a PropertyInfo
				// constant.
				info.type = LoginStatus.class;

				info.name = "loginStatus";

				break;

			case 16:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "IpAddress";

				break;

			case 17:

				info.type = PropertyInfo.INTEGER_CLASS;

				info.name = "UserId";

				break;

			case 18:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "FirstName";

				break;

			case 19:

				info.type = PropertyInfo.INTEGER_CLASS;

				info.name = "Age";

				break;

			case 20:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "ProfilePicUrl";

				break;

			case 21:

				info.type = PropertyInfo.VECTOR_CLASS;

				info.name = "ProfilePics";

				break;

			case 22:

				info.type = PropertyInfo.INTEGER_CLASS;

				info.name = "Height";

				break;

			case 23:

				info.type = PropertyInfo.INTEGER_CLASS;

				info.name = "Weight";

				break;

			case 24:

				info.type = PropertyInfo.BOOLEAN_CLASS;

				info.name = "IsOnline";

				break;

			case 25:

				info.type = PropertyInfo.BOOLEAN_CLASS;

				info.name = "IsILike";

				break;

			case 26:

				info.type = PropertyInfo.BOOLEAN_CLASS;

				info.name = "IsLikeMe";

				break;

			case 27:

				info.type = PropertyInfo.BOOLEAN_CLASS;

				info.name = "IsIgnoreMe";

				break;

			case 28:

				info.type = PropertyInfo.BOOLEAN_CLASS;

				info.name = "IsIgnoreI";

				break;

			case 29:

				info.type = PropertyInfo.BOOLEAN_CLASS;

				info.name = "IsMsg";

				break;

			case 30:

				info.type = PropertyInfo.BOOLEAN_CLASS;

				info.name = "IsFav";

				break;

			case 31:

				info.type = PropertyInfo.BOOLEAN_CLASS;

				info.name = "IsWatchedMe";

				break;

			case 32:

				info.type = PropertyInfo.BOOLEAN_CLASS;

				info.name = "IsIWatched";

				break;

			case 33:

				info.type = PropertyInfo.BOOLEAN_CLASS;

				info.name = "IsNew";

				break;

			case 34:

				info.type = PropertyInfo.BOOLEAN_CLASS;

				info.name = "IsPopular";

				break;

			case 35:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "WatchedMeDate";

				break;

			case 36:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "LikedMeDate";

				break;

			case 37:

				info.type = Double.class;

				info.name = "Distance";

				break;

			case 38:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "About";

				break;

			case 39:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "LookingFor";

				break;

			case 40:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "Slogen";

				break;

			case 41:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "Town";

				break;

			case 42:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "Occupation";

				break;

			case 43:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "LastUpdate";

				break;

			case 44:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "JoinedAt";

				break;

			case 45:

				info.type = PropertyInfo.INTEGER_CLASS;

				info.name = "Likes";

				break;

			case 46:

				info.type = PropertyInfo.INTEGER_CLASS;

				info.name = "Views";

				break;

			case 47:

				info.type = PropertyInfo.INTEGER_CLASS;

				info.name = "AgeLimitMinAge";

				break;

			case 48:

				info.type = PropertyInfo.INTEGER_CLASS;

				info.name = "AgeLimitMaxAge";

				break;

			case 49:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "Education";

				break;

			case 50:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "MyGender";

				break;

			case 51:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "WantGender";

				break;

			case 52:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "Region";

				break;

			case 53:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "RelationWanted";

				break;

			case 54:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "Smoking";

				break;

			case 55:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "RelationStatus";

				break;

			case 56:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "FoodHabbit";

				break;

			case 57:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "RegistrationType";

				break;

			case 58:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "Language";

				break;

			case 59:

				info.type = PropertyInfo.STRING_CLASS;

				info.name = "UserRegion";

				break;

			case 60:

				info.type = PropertyInfo.STRING_CLASS;

				// Highest index. getPropertyCount returns 61 so that indices 0 through 60 are all
				// visited.
				info.name = "PhotoGuid";

				break;

		}
	}
	
	@Override
	public void setProperty(int arg0, Object arg1) 
	{
	}


}
