/*
 * Holds a user profile, either left empty by the no-argument constructor or filled from a Facebook
 * GraphUser. The second constructor copies names, id, email, gender, birthday and bio, and
 * defaults the nickname to the full name. It then derives the city, a reformatted birthday and an
 * age, skipping any part whose data is missing or fails.
 */
package com.galrador.android.Objects;

import android.annotation.SuppressLint;

import com.facebook.model.GraphLocation;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.galrador.android.Utilities.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class MUser {

	public String mNickName;
	public String mFullName;
	public String mFirstName;
	public String mLastName;
	public String mFacebookId;
	public String mEmail;
	public String mGender;
	public byte[] mAvatar;
	public String birthDate;
	public String age;
	public String userJid;
	public String currentAddress;
	public String about;
	public String from;
	public double lastknownLat;
	public double lastknownLon;
	public boolean isFavorite;
	public Vector<MessagesData> Messages; 
	public MUser(){
		super();
	}
	@SuppressLint("SimpleDateFormat")
	public MUser(GraphUser jsonData) {
		if(jsonData!=null) {
			mFullName= jsonData.getName();
			mFirstName = jsonData.getFirstName();
			mLastName = jsonData.getLastName();
			mFacebookId = jsonData.getId();
			mEmail = (String)jsonData.getProperty("email");
			// A missing or empty email is replaced by the username followed by @facebook.com, so
			// mEmail never stays null or empty.
			if(Utils.IsNullOrEmptyString(mEmail)) {
				mEmail=String.format("%s@facebook.com",jsonData.getUsername());
			}
			mGender = (String)jsonData.getProperty("gender");
			birthDate = jsonData.getBirthday();
			about = (String)jsonData.getProperty("bio");
			mNickName=mFullName;
			Date now = new Date(System.currentTimeMillis());
			GraphPlace gp = jsonData.getLocation();
			if(gp!=null) { 
				// Any failure while reading the location is swallowed and leaves from as null.
				try {
					GraphLocation loc= gp.getLocation();
					if(loc!=null) {
			    		from=loc.getCity();
			    	}
				} catch (Exception e) { }
			}
			
			// Facebook birthday comes as MM/dd/yyyy; store it as yyyy-MM-dd and derive the age
			try {
				// For example, 07/04/1990 becomes 1990-07-04. A null or unparsable birthday
				// throws, so birthDate keeps its raw value and age stays null.
				SimpleDateFormat formater = new SimpleDateFormat("MM/dd/yyyy");
				Date date = formater.parse(birthDate);
			    SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
			    birthDate= simpleFormat.format(date);
			    age=String.valueOf(Utils.getDiffYears(now, date));
			}catch(Exception ex){}
		}
	}
			
}
