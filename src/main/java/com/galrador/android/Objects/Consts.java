/*
 * Gathers shared string keys and numeric settings in one place: broadcast action names, fragment
 * tags, stored-setting keys, list identifiers and a few fixed integers. Every member except
 * IS_DEV_AREA is a static final constant. IS_DEV_AREA is a plain static field, so any code can
 * change it at runtime and every reader sees the new value.
 */
package com.galrador.android.Objects;

public class Consts {
	/*AREAS TYPE*/
	public static boolean IS_DEV_AREA = false;
	
	/*INTENET HANDLERS*/
	public static final String PUSH_NOTIFICATION_EVENT="PUSH_NOTIFICATION_EVENT";
	/**
	 * Action names for broadcasts, each equal to its constant name. A sender and a receiver only
	 * match when they use the same string.
	 */
	public static final String TRY_TO_RECCONECT="TRY_TO_RECCONECT";
	public static final String NEAR_ME_GENDER="NEAR_ME_GENDER";
	public static final String LOGIN_BROADCAST="LOGIN_BROADCAST";
	public static final String MESSAGE_BROADCAST="MESSAGE_BROADCAST";
	public static final String CONNECTION_STATUS_CHANGED="CONNECTION_STATUS_CHANGED";
	
	/*FRAGEMENTS*/
	public static final String FRAGEMENT_RATEAROUND="fragrate";
	/**
	 * Tags for the screens. All values in this group are distinct, so each tag can be looked up
	 * without colliding with another.
	 */
	public static final String FRAGEMENT_CALL="fragcall";
	public static final String FRAGEMENT_LIKES="fraglikes";
	public static final String FRAGEMENT_VIEWS="fragviews";
	public static final String FRAGEMENT_PHOTOES="fragphoto";
	public static final String FRAGEMENT_NEAR="fragnear";
	public static final String FRAGEMENT_WALKSTEP="fragwalkstep";
	public static final String FRAGEMENT_INBOX="fragmsg";
	public static final String FRAGEMENT_QUESTIONS="fragquestions";
	public static final String FRAGEMENT_QUESTIONS_OPTIONS="fragquestionsoptions";
	public static final String FRAGEMENT_RATEAROUND_OPTIONS="fragrateoptions";
	public static final String FRAGEMENT_CONTACT="fragcontact";
	public static final String FRAGEMENT_FACEBOOK="fragfb";
	public static final String FRAGEMENT_PROFILE="fragprofile";
	public static final String FRAGEMENT_EDIT_PROFILE="frageditprofile";
	public static final String FRAGEMENT_SEARCH="fragsearch";
	public static final String FRAGEMENT_BLOCK="frageblock";
	public static final String FRAGEMENT_SITE="fragsite";
	public static final String FRAGEMENT_CHAT_USERS="fragmchatusers";
	public static final String FRAGEMENT_CHAT="fragechat";
	public static final String FRAGEMENT_PHONE_CHAT="fragphonechat";
	public static final String FRAGEMENT_USER_ALBUM="frageuseralbum";
	public static final String FRAGEMENT_CHOOSE_PICTURES="fragechoosepictures";
	public static final String FRAGEMENT_SPEED="fragspeed";
	
	/*SHARED PREFERENCES*/
	public static final String SHARED_RATEAROUND_OPTIONS="shareratearoundoptions";
	/**
	 * Keys for stored values. The key strings are what get matched, not the constant names, so
	 * renaming a constant is harmless. Editing a value stops it matching anything kept under the
	 * old string.
	 */
	public static final String SHARED_QUESTIONS_OPTIONS="sharedquestionsoptions";
	public static final String APP_INBOX_SHARED="appinboxcache";
	public static final String LIKE="like";
	public static final String VIEW="view";
	public static final String USER_SMALL_RESULT_DATA="user_small_with_data";
	public static final String SMALL_USER_ASSET_ID="small_user_asset";
	public static final String OPEN_RATING="openratingkey";
	public static final String USER_SMALL_RESULT_TYPE="user_small_result_type";
	public static final String USER_SMALL_RESULT_DATA_COONTENT="user_small_result_data_content";
	public static final String SHARED_QUESTION_SKIP="questionskip";
	public static final String SHARED_PIC_ATTACH_FIRST_TIME="shared_pic_attach_msg";
	public static final String SHARED_PIC_REMOVE_FIRST_TIME="shared_pic_attach_msg_remove_1";
	public static final String POP_UP_SETTINGS_ENABLERD="POP_UP_SETTINGS_ENABLERD";
	/**
	 * The constant's name and its value differ: code that reads this setting matches on the string
	 * IS_MAIN.
	 */
	public static final String ONEDATESETTINGS="IS_MAIN";
	/*URL*/
	public static final String FB_URL="https://www.facebook.com/ExamplePage";
	public static final String CONTAT_US_URL="http://www.site.example/%D7%A6%D7%95%D7%A8-%D7%A7%D7%A9/";
	
	/*USERS_CHAT*/
	public static final String CHAT_USERS="chat_users";
	/**
	 * Identifiers for user and filter lists. SEARCH_INPUT and SEARCH_INPUT_NEW are separate keys,
	 * so a value under one is not seen under the other.
	 */
	public static final String PHOTO_LIKE_USERS="photo_like";
	public static final String SPEED_ATTENDING_USERS="speed_attendings";
	public static final String PHOTO_GALLERY_FILTER="GALLERY_FILTER";
	public static final String SPEED_DATE_FILTER="SPEED_DATE_FILTER";
	public static final String SEARCH_INPUT="SEARCH_INPUT";
	public static final String SEARCH_INPUT_NEW="SEARCH_INPUT_NEW_5";
	public static final int OPEN_RATING_AFTER=20;
    public static final int PUSH_NOTIFICATION_ID=66666666;
	public static final int TIMER_AUTOCLOSE=5;
	public static final int TIMER_AUTODELETE=7;
	public static final int SKIP_TAG=5;
}
