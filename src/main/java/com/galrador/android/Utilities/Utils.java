/*
 * Gathers the static helpers the screens share. Picture URLs all hang off the root of appServices,
 * so that field must be set before any of them is built. The navigation helpers keep
 * OneDateApplication's fragmentStack, activeFragement and CurrentPage in step with the fragment
 * transactions: openFragment pushes pages and showPreviousFragement pops them. Dates cross the
 * service as UTC text and are read back with a new formatter on each call. Flags and counters that
 * must outlive a start are kept in the "IS_MAIN" preferences.
 */
package com.galrador.android.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.AppSettingsEntity;
import com.EvbeVex.ODatingServices.ODResponseOfUserEntity;
import com.EvbeVex.ODatingServices.UserCredentials;
import com.EvbeVex.ODatingServices.UserEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.google.analytics.tracking.android.Log;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.galrador.android.FullScreenViewActivity;
import com.galrador.android.OneDateApplication;
import com.galrador.android.ProfileActivity;
import com.galrador.android.R;
import com.galrador.android.SplashActivity;
import com.galrador.android.ThreadActivity;
import com.galrador.android.Objects.Consts;

import java.io.InputStream;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: settings lookup, picture URLs, dates, distances, titles,
 * fragment navigation, the in-app notice and the small background jobs.
 */
public class Utils {

	/**
	 * The service URL (R.string.appServices), set by OneDateApplication.onCreate. Pictures are
	 * served under its root, the URL without its last path segment.
	 */
	public static String appServices;

	/**
	 * Dates travel as this text in UTC, e.g. "2014-05-03T18:20:00"; getStrDate and getStrDate2
	 * read it back (anything after the seconds is ignored).
	 */
	private static final String WS_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Null and "" both count as empty, but a string of spaces does not.
	 */
	public static boolean IsNullOrEmptyString(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Analytics go to the analytics library's log (its stand-in sends nothing).
	 */
	public static void AnalyticEvent(String event) {
		Log.v("event: " + event);
	}

	public static void AnalyticPage(String page) {
		// A null page name is dropped rather than logged as "page: null".
		if (page != null)
			Log.v("page: " + page);
	}

	// pictures

	private static String picturesRoot() {
		return appServices.substring(0, appServices.lastIndexOf('/'));
	}

	public static String getProfilePicFromUserId(int userId, String photoGuid) {
		// A null guid is sent as empty, and Uri.encode keeps the guid a single query value. For
		// example, userId 42 with guid "a b" gives root +
		// "/pics/profile/42?guid=a%20b&size=small".
		return picturesRoot() + "/pics/profile/" + userId + "?guid=" + Uri.encode(photoGuid == null ? "" : photoGuid) + "&size=small";
	}

	public static String getFullProfilePicFromUserId(int userId, String photoGuid) {
		// This is the same URL as the small profile picture, except for size=full.
		return picturesRoot() + "/pics/profile/" + userId + "?guid=" + Uri.encode(photoGuid == null ? "" : photoGuid) + "&size=full";
	}

	public static String GetPictureUrl(int pictureId, String photoGuid) {
		// Gallery pictures take no size parameter.
		return picturesRoot() + "/pics/picture/" + pictureId + "?guid=" + Uri.encode(photoGuid == null ? "" : photoGuid);
	}

	private static String getMessagePic(int msgId, String size, UserCredentials credentials) {
		// Message pictures carry the viewer's uid and access token rather than a guid, so
		// credentials must not be null. A null userAccess is sent as empty.
		return picturesRoot() + "/pics/message/" + msgId + "?size=" + size + "&uid=" + credentials.userId
				+ "&access=" + Uri.encode(credentials.userAccess == null ? "" : credentials.userAccess);
	}

	public static String getMessagePicFromMessageIdSmall(int msgId, UserCredentials credentials) {
		return getMessagePic(msgId, "small", credentials);
	}

	public static String getMessagePicFromMessageIdFull(int msgId, UserCredentials credentials) {
		return getMessagePic(msgId, "full", credentials);
	}

	public static String getMessagePicFromMessageIdFullAutoDelete(int msgId, UserCredentials credentials) {
		// Only the size value differs among the three message URLs.
		return getMessagePic(msgId, "autodelete", credentials);
	}

	public static Bitmap getBitmap(Uri uri, Context context) {
		// Decoded at the largest power-of-two reduction that keeps both sides at 640 pixels or more.
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions into options.outWidth and
			// options.outHeight; no pixels are decoded.
			options.inJustDecodeBounds = true;
			// The stream is opened twice because the bounds pass has already consumed it.
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// Take a 3000x2000 picture. With sample 1, halving gives 1500x1000, both at least 640,
			// so sample becomes 2. Halving again gives 750x500, and 500 is below 640, so the loop
			// stops and the bitmap is decoded at about 1500x1000.
			while (options.outWidth / (sample * 2) >= 640 && options.outHeight / (sample * 2) >= 640)
				sample *= 2;
			// New options are made so that inJustDecodeBounds is false again for the real decode.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			// Any exception gives null, including a stream that could not be opened or a decode
			// failure, so callers must check the result.
			return null;
		}
	}

	// navigation

	/**
	 * The page goes on top of app.fragmentStack. A page already in the stack (the same fragment,
	 * or one with the same tag, which the callers have just replaced) leaves its old place.
	 */
	public static void addToNavigationStack(Fragment fragment, FragmentActivity activity) {
		OneDateApplication app = (OneDateApplication) activity.getApplication();
		// The loop removes entries through the iterator, which avoids a
		// ConcurrentModificationException while walking the stack.
		Iterator<Fragment> it = app.fragmentStack.iterator();
		while (it.hasNext()) {
			Fragment f = it.next();
			// Fragments are matched by identity or by a non-null equal tag. A fragment with no tag
			// only replaces itself.
			if (f == fragment || (f.getTag() != null && f.getTag().equals(fragment.getTag())))
				it.remove();
		}
		// The page is pushed last, so it is always the top. Each page or tag therefore appears at
		// most once.
		app.fragmentStack.push(fragment);
	}

	/**
	 * Back: the top page is hidden and the one below it shown again (its onHiddenChanged(false)
	 * restores the title and toolbar). With one page left the exit dialog is shown instead.
	 */
	public static void showPreviousFragement(FragmentActivity activity) {
		OneDateApplication app = (OneDateApplication) activity.getApplication();
		Stack<Fragment> stack = app.fragmentStack;
		// Pages just below the top that are no longer added to the manager are dropped first. For
		// example, [A, B (removed), C] becomes [A, C], and C then gives way to A.
		while (stack.size() > 1 && !stack.get(stack.size() - 2).isAdded())
			stack.remove(stack.size() - 2);
		// With only the current page left (or none), there is nothing to go back to.
		if (stack.size() <= 1) {
			NotifyUserHandler.showExitDialog(activity);
			return;
		}
		// The top is popped, but the page now under it stays in the stack as the new top.
		Fragment top = stack.pop();
		Fragment previous = stack.peek();
		// This stack, not the FragmentManager's back stack, decides which page comes back; the
		// hide and show run as a new transaction.
		FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.hide(top);
		fragmentTransaction.show(previous);
		fragmentTransaction.commit();
		app.activeFragement = previous;
		// No menu page is current any more, so choosing any page in the menu opens it.
		app.CurrentPage = 0;
	}

	/**
	 * A fragment kept from an activity that has gone cannot be shown in this one: the stack and
	 * the active fragment are cleared of it. Returns whether the active fragment belongs here.
	 */
	public static boolean IsFragementAlive(FragmentActivity activity, OneDateApplication app) {
		// Fragments are compared with the activity by identity. Any fragment attached to another
		// activity instance, or to none, is dropped.
		Iterator<Fragment> it = app.fragmentStack.iterator();
		while (it.hasNext()) {
			if (it.next().getActivity() != activity)
				it.remove();
		}
		if (app.activeFragement != null && app.activeFragement.getActivity() != activity)
			app.activeFragement = null;
		// This is false both when no fragment was active and when the active one was just cleared.
		return app.activeFragement != null;
	}

	private static void openFragment(FragmentActivity activity, Fragment fragment, String tag) {
		OneDateApplication app = (OneDateApplication) activity.getApplication();
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (app.activeFragement != null)
			fragmentTransaction.hide(app.activeFragement);
		Fragment existing = fragmentManager.findFragmentByTag(tag);
		// An earlier fragment with the same tag is removed, so one tag never names two fragments
		// in the container.
		if (existing != null)
			fragmentTransaction.remove(existing);
		fragmentTransaction.add(R.id.fragment_container, fragment, tag);
		fragmentTransaction.addToBackStack(tag);
		// The page joins the navigation stack before the commit; addToNavigationStack also drops
		// the old stack entry that had the same tag.
		addToNavigationStack(fragment, activity);
		fragmentTransaction.commit();
		app.activeFragement = fragment;
		// This resets CurrentPage the same way showPreviousFragement does.
		app.CurrentPage = 0;
	}

	/**
	 * The profile page needs the whole user, so it is fetched first; the page gets it as JSON in
	 * the "user" argument and its own tag per user.
	 */
	public static void openProfileActivityWithUserId(final FragmentActivity activity, final int userId) {
		final OneDateApplication app = (OneDateApplication) activity.getApplication();
		new AsyncTask<Void, Void, ODResponseOfUserEntity>() {
			@Override
			protected ODResponseOfUserEntity doInBackground(Void... params) {
				// When the device is offline the result is null, which onPostExecute turns into
				// the "try again" toast.
				if (!NetworkHandler.isOnline(activity))
					return null;
				return app.service.GetUser(app.appCredentials, app.userCredentials, userId);
			}

			@Override
			protected void onPostExecute(ODResponseOfUserEntity result) {
				// The request can outlive the screen, and no transaction is started on an activity
				// that is finishing.
				if (activity.isFinishing())
					return;
				if (result == null || !result.isSuccess || result.data == null) {
					NotifyUserHandler.ShowToastMessage(activity.getString(R.string.try_agian), activity);
					return;
				}
				ProfileActivity fragment = new ProfileActivity();
				Bundle args = new Bundle();
				// The page receives the user as Gson JSON, not as a parcelable.
				args.putString("user", new Gson().toJson(result.data));
				fragment.setArguments(args);
				// The tag is per user: for user 42 it is "fraguserprofile42". Reopening that
				// profile therefore replaces the earlier page rather than stacking a second one.
				openFragment(activity, fragment, "fraguserprofile" + userId);
			}
		}.execute();
	}

	public static void openImageActivity(FragmentActivity activity, String url, String caption) {
		ArrayList<String> urls = new ArrayList<String>();
		ArrayList<String> captions = new ArrayList<String>();
		urls.add(url);
		captions.add(caption);
		Intent i = new Intent(activity, FullScreenViewActivity.class);
		i.putExtra("ISAUTODELETE", false);
		i.putStringArrayListExtra("IMAGEURL", urls);
		i.putStringArrayListExtra("IMAGECAPTION", captions);
		i.putExtra("SELECTED", 0);
		activity.startActivity(i);
	}

	/**
	 * An in-app notice in the notification bar of the main screen; it closes by itself after
	 * Consts.TIMER_AUTOCLOSE seconds. Tapping a message notice (type 1) opens the thread with
	 * that user, tapping a type 2 notice opens the user's profile.
	 */
	public static void ShowMessageDialog(final Activity activity, final String content, final String name,
			final int type, final int uid, final LinearLayout container) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A given container is preferred; otherwise the main screen's own notice view is
				// used.
				final LinearLayout notice = container != null ? container
						: (LinearLayout) activity.findViewById(R.id.notificationdialog);
				// A screen without that view shows nothing.
				if (notice == null)
					return;
				final TextView text = new TextView(activity);
				// For example, name "Dana" and content "hi" give "Dana: hi". An empty or null name
				// shows the content alone.
				text.setText(IsNullOrEmptyString(name) ? content : name + ": " + content);
				// Only one notice is shown at a time: a new one replaces the text of the last.
				notice.removeAllViews();
				notice.addView(text);
				// The new TextView is stored as a token so the delayed close below can tell
				// whether it is still the current notice.
				notice.setTag(text);
				notice.setVisibility(View.VISIBLE);
				notice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notice.setVisibility(View.GONE);
						// Notices of any other type only close when tapped.
						if (type == 1) {
							ThreadActivity fragment = new ThreadActivity();
							Bundle args = new Bundle();
							args.putInt("index", uid);
							args.putInt("refresh", 1);
							args.putString("name", name);
							fragment.setArguments(args);
							// The activity is cast here, so notices of types 1 and 2 need a
							// FragmentActivity.
							openFragment((FragmentActivity) activity, fragment, "fragthread" + uid);
						} else if (type == 2) {
							openProfileActivityWithUserId((FragmentActivity) activity, uid);
						}
					}
				});
				// TIMER_AUTOCLOSE is in seconds, and postDelayed takes milliseconds.
				notice.postDelayed(new Runnable() {
					@Override
					public void run() {
						// only this notice, not a newer one shown meanwhile
						if (notice.getTag() == text)
							notice.setVisibility(View.GONE);
					}
				}, Consts.TIMER_AUTOCLOSE * 1000);
			}
		});
	}

	public static void expand(View v) {
		v.setVisibility(View.VISIBLE);
	}

	public static void collapse(View v) {
		v.setVisibility(View.GONE);
	}

	// settings and background jobs

	public static AppSettingsEntity GetSettingByKey(String key, OneDateApplication app) {
		// Before the settings are loaded, every lookup gives null.
		if (app.appSettings == null)
			return null;
		// The first setting with the key, in list order, wins. key must not be null.
		for (AppSettingsEntity setting : app.appSettings) {
			if (key.equals(setting.key))
				return setting;
		}
		return null;
	}

	public static AppSettingsEntity GetSettingByKeyWithRegion(String key, OneDateApplication app) {
		if (app.appSettings == null)
			return null;
		for (AppSettingsEntity setting : app.appSettings) {
			// an empty region means every region
			if (key.equals(setting.key) && (IsNullOrEmptyString(setting.region)
					|| setting.region.equals(app.userCredentials.appRegion)))
				return setting;
		}
		return null;
	}

	/**
	 * Sends the coordinates just stored in app.userCredentials. UpdateUserDeviceId (through
	 * ProfileHelper.SaveDeviceId) is the lightest call that records the device of a signed-in user:
	 * it goes with the credentials, which carry Lat and Longt, and with the push id the device
	 * already has.
	 */
	public static void UpdateUserCoordinates(OneDateApplication app) {
		ProfileHelper.SaveDeviceId(GCMRegistrar.getRegistrationId(app), app);
	}

	/**
	 * Asks the launcher once for a home-screen shortcut to the app.
	 */
	public static void CreateMainShorcut(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
		// Once the flag is set, the broadcast is never sent again.
		if (prefs.getBoolean("shortcutCreated", false))
			return;
		Intent launch = new Intent(activity, SplashActivity.class);
		// ACTION_MAIN makes the shortcut start the splash screen the way the launcher icon does.
		launch.setAction(Intent.ACTION_MAIN);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher));
		// "duplicate" set to false asks the launcher not to add a second icon if one exists.
		shortcut.putExtra("duplicate", false);
		activity.sendBroadcast(shortcut);
		// The flag is stored right after the broadcast, whether or not any launcher acted on it.
		prefs.edit().putBoolean("shortcutCreated", true).commit();
	}

	/**
	 * Counts the starts of the main screen; at the OPEN_RATING_AFTER-th one the user is asked to
	 * rate the app. Rating ends the count, "later" starts it again.
	 */
	public static void HandleRating(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
		int opens = prefs.getInt(Consts.OPEN_RATING, 0);
		// A stored -1 means the user chose to rate, and counting stops for good.
		if (opens < 0)
			return;
		opens++;
		// The count is stored before the check, so every start counts even when no dialog follows.
		prefs.edit().putInt(Consts.OPEN_RATING, opens).commit();
		// With OPEN_RATING_AFTER at N, starts 1 to N-1 return here. From start N onward the dialog
		// shows on every start until a button resets the count.
		if (opens < Consts.OPEN_RATING_AFTER)
			return;
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.app_title))
				.setMessage(activity.getString(R.string.rate_msg))
				.setPositiveButton(activity.getString(R.string.rate_now), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// -1 ends the counting; see the check above.
						prefs.edit().putInt(Consts.OPEN_RATING, -1).commit();
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(activity.getString(R.string.google_play_url))));
					}
				})
				.setNegativeButton(activity.getString(R.string.rate_later), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Resetting to 0 means the dialog returns after N more starts.
						prefs.edit().putInt(Consts.OPEN_RATING, 0).commit();
					}
				}).create().show();
	}

	// dates

	private static SimpleDateFormat wsDateFormat() {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		// Locale.US keeps the digits ASCII.
		SimpleDateFormat format = new SimpleDateFormat(WS_DATE_FORMAT, Locale.US);
		// Both writing and reading use UTC, so the text carries no zone of its own.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	public static String getWSDateString() {
		return wsDateFormat().format(new Date());
	}

	private static Date parseWSDate(String date) {
		if (IsNullOrEmptyString(date))
			return null;
		// The ParsePosition form returns null instead of throwing on bad text. It stops after the
		// seconds, so "2014-05-03T18:20:00.123Z" reads as 18:20:00.
		return wsDateFormat().parse(date, new ParsePosition(0));
	}

	/**
	 * Local date and time of a service date, e.g. "03/05/2014 21:20"; text that is no service
	 * date is returned as it is.
	 */
	public static String getStrDate(String date) {
		Date d = parseWSDate(date);
		if (d == null)
			return date == null ? "" : date;
		// This formatter keeps the device's default zone, which turns the UTC instant into local
		// time.
		return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(d);
	}

	/**
	 * How long ago a service date was, e.g. "5 minutes ago".
	 */
	public static String getStrDate2(String date) {
		Date d = parseWSDate(date);
		if (d == null)
			return date == null ? "" : date;
		// MINUTE_IN_MILLIS is the smallest unit used, so even recent times are counted in minutes.
		return DateUtils.getRelativeTimeSpanString(d.getTime(), System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS).toString();
	}

	/**
	 * Whole years from last to first (an age for (now, birth date)).
	 */
	public static int getDiffYears(Date first, Date last) {
		Calendar a = Calendar.getInstance();
		a.setTime(last);
		Calendar b = Calendar.getInstance();
		b.setTime(first);
		int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
		// Take first 2024-03-10 and last 1990-06-15. The year difference is 34, but March comes
		// before June, so the last year is not complete and the result is 33.
		if (b.get(Calendar.MONTH) < a.get(Calendar.MONTH)
				|| (b.get(Calendar.MONTH) == a.get(Calendar.MONTH) && b.get(Calendar.DAY_OF_MONTH) < a.get(Calendar.DAY_OF_MONTH)))
			diff--;
		return diff;
	}

	// users

	/**
	 * Distances come in kilometres; a negative one means that a location is unknown.
	 */
	public static String GetDistanceNumber(double distance, Context context) {
		// This check comes before any formatting.
		if (distance < 0)
			return context.getString(R.string.no_location);
		// Below 10, one decimal is shown with a dot: 3.456 gives "3.5".
		if (distance < 10)
			return String.format(Locale.US, "%.1f", distance);
		// From 10 up the distance is rounded to whole numbers: 12.6 gives "13" and 10.0 gives
		// "10".
		return String.valueOf(Math.round(distance));
	}

	public static String GetDistanceType(double distance, Context context) {
		return context.getString(R.string.distance_km);
	}

	public static String GetDistanceStr(double distance, Context context) {
		if (distance < 0)
			return context.getString(R.string.no_location);
		// The result is the number, a space, and then the unit string.
		return GetDistanceNumber(distance, context) + " " + GetDistanceType(distance, context);
	}

	public static Drawable getGenderResource(UserEntity user, Context context) {
		if (user.myGender == WS_Enums.EnumProfileGender.Man)
			return context.getResources().getDrawable(R.drawable.onmale);
		if (user.myGender == WS_Enums.EnumProfileGender.Woman)
			return context.getResources().getDrawable(R.drawable.onfemale);
		// Any gender other than Man or Woman gets no icon.
		return null;
	}

	public static String getUserTitle(UserEntity user, Context context) {
		return user.firstName == null ? "" : user.firstName;
	}

	public static String getUserTitleAge(UserEntity user, Context context) {
		// An age of zero or less is left out, giving "Dana" rather than "Dana, 0".
		if (user.age <= 0)
			return getUserTitle(user, context);
		return getUserTitle(user, context) + ", " + user.age;
	}

	// text

	public static String sha1Hash(String text) {
		try {
			// The text is hashed as UTF-8 bytes.
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			// Null text ends here with null as well.
			return null;
		}
	}

	public static boolean isNumeric(String text) {
		try {
			// Only int-range whole numbers pass: "-7" and "+7" do, but "12.5", "3000000000" and
			// null do not.
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
