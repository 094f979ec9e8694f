/*
 * Calls the dating web service over SOAP, one public method per operation. Every method funnels
 * into request, which builds the body from a space-separated name list and a matching value list.
 * It posts the body to url, finds the "<method>Result" element and hands it to the reply type's
 * SoapObject constructor. call wraps request for blocking use and drops the exception. callAsync
 * runs request on a new thread and reports through eventHandler on the main looper. The only
 * shared state is url and eventHandler, which every call reads.
 */
package com.EvbeVex.ODatingServices;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransport;

import android.os.Handler;
import android.os.Looper;

/**
 * Client of the dating web service: SOAP 1.1, namespace http://tempuri.org/, SOAPAction
 * http://tempuri.org/IODatingServices/{operation}. The request body is {@code <Operation
 * xmlns="http://tempuri.org/">} with one child element per parameter, in order, named as listed in
 * each call below (the Java parameter names: appCredentials, userCredentials, then e.g. userId,
 * page, user). Entities are written by their getPropertyInfo names, enums as their constant name,
 * null as xsi:nil. The reply is {@code <OperationResponse><OperationResult>} holding IsSuccess,
 * ErrorMessage and Data; a SOAP fault is a failed call.
 * Synchronous calls return null on any failure and throw nothing. An *Async call tells the handler,
 * on the UI thread: Wsdl2CodeStartedRequest, then Wsdl2CodeFinished(operation name without "Async",
 * data) or Wsdl2CodeFinishedWithException, then Wsdl2CodeEndedRequest.
 */
public class ODatingServices {

	public static final String NAMESPACE = "http://tempuri.org/";

	/**
	 * Read on every request, so changing it later redirects subsequent calls. The no-argument
	 * constructor leaves it unset.
	 */
	public String url;

	/**
	 * Used only by callAsync. An instance made with the no-argument constructor has none, so it is
	 * meant for the blocking methods.
	 */
	private IWsdl2CodeEvents eventHandler;

	public ODatingServices() {
	}

	public ODatingServices(IWsdl2CodeEvents handler, String url) {
		this.eventHandler = handler;
		this.url = url;
	}

	/**
	 * Posts one operation; names holds the parameters' element names, separated by spaces.
	 */
	private <T> T request(String method, Class<T> type, String names, Object... values)
			throws Exception {
		SoapObject request = new SoapObject(NAMESPACE, method);
		// Example: "appCredentials userCredentials userId" gives three names, so values[0] to
		// values[2] are added as those three child elements, in that order.
		String[] name = names.split(" ");
		for (int i = 0; i < name.length; i++)
			request.addProperty(name[i], values[i]);
		// bodyOut carries the request element built above. The reply is read from bodyIn after the
		// transport returns.
		SoapEnvelope envelope = new SoapEnvelope();
		envelope.bodyOut = request;
		// The SOAPAction is the namespace plus "IODatingServices/" plus the operation, for example
		// "…IODatingServices/GetUser". A transport or fault error propagates from here.
		new HttpTransport(url).call(NAMESPACE + "IODatingServices/" + method, envelope);
		// For "GetUser" this looks up "GetUserResult" in the reply body.
		Object result = envelope.bodyIn.getProperty(method + "Result");
		// A missing element, a nil or a bare primitive is turned into an IOException. call then
		// reports it as a null return, and callAsync as the exception event.
		if (!(result instanceof SoapObject))
			throw new IOException("No " + method + "Result in the reply");
		// The reply class must have a public constructor taking one SoapObject, such as
		// ODResponseOfUserEntity(SoapObject). Otherwise reflection throws, and that counts as a
		// failure too.
		return type.getConstructor(SoapObject.class).newInstance(result);
	}

	/**
	 * A null return only means no parsed reply, whatever the cause. A non-null reply can still
	 * carry isSuccess false with an errorMessage, so callers check both.
	 */
	private <T> T call(String method, Class<T> type, String names, Object... values) {
		try {
			return request(method, type, names, values);
		} catch (Exception e) {
			return null;
		}
	}

	private void callAsync(final String method, final Class<?> type, final String names,
			final Object... values) {
		// The Handler is bound to the main looper, so every event below runs on the UI thread
		// whichever thread called the Async method.
		final Handler ui = new Handler(Looper.getMainLooper());
		// Started is posted rather than called directly. The worker thread is only created inside
		// this runnable, so Started always runs before any Finished event of the same call.
		ui.post(new Runnable() {
			@Override
			public void run() {
				eventHandler.Wsdl2CodeStartedRequest();
				// Each call gets its own thread, with no pooling or cancellation. Two concurrent
				// calls can finish in either order, and the handler tells them apart by the method
				// name.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Assigned on both branches, so exactly one of the two finish events is
						// posted.
						Runnable finished;
						try {
							// The parsed reply object is passed on untyped. The handler casts it
							// to the class given as type, for example ODResponseOfInt64 for
							// AddUserQuestion.
							final Object data = request(method, type, names, values);
							finished = new Runnable() {
								@Override
								public void run() {
									eventHandler.Wsdl2CodeFinished(method, data);
								}
							};
						} catch (final Exception e) {
							finished = new Runnable() {
								@Override
								public void run() {
									eventHandler.Wsdl2CodeFinishedWithException(e);
								}
							};
						}
						// Both posts come from the same thread to the same Handler, so the looper
						// runs them in order. Ended always follows the Finished or exception
						// event.
						ui.post(finished);
						ui.post(new Runnable() {
							@Override
							public void run() {
								eventHandler.Wsdl2CodeEndedRequest();
							}
						});
					}
				}).start();
			}
		});
	}

	public ODResponseOfListOfAppSettingsEntity GetSettings(AppCredentials appCredentials,
			UserCredentials userCredentials, WS_Enums.EnumDeviceType deviceType) {
		return call("GetSettings", ODResponseOfListOfAppSettingsEntity.class,
				"appCredentials userCredentials deviceType",
				appCredentials, userCredentials, deviceType);
	}

	/**
	 * Login and ForgotPassword are the only operations sent without userCredentials. Login sends
	 * userName and password as plain element values.
	 */
	public ODResponseOfMyUserEntity Login(AppCredentials appCredentials, String userName,
			String password, WS_Enums.EnumRegistrationType registrationType) {
		return call("Login", ODResponseOfMyUserEntity.class,
				"appCredentials userName password registrationType",
				appCredentials, userName, password, registrationType);
	}

	/**
	 * Only the application credentials and the email address are sent.
	 */
	public ODResponseOfBoolean ForgotPassword(AppCredentials appCredentials, String email) {
		return call("ForgotPassword", ODResponseOfBoolean.class, "appCredentials email",
				appCredentials, email);
	}

	/**
	 * The user is written through MyUserEntity's property names and types.
	 */
	public ODResponseOfRegistrationStatus RegisterNewUser(AppCredentials appCredentials,
			UserCredentials userCredentials, MyUserEntity user) {
		return call("RegisterNewUser", ODResponseOfRegistrationStatus.class,
				"appCredentials userCredentials user",
				appCredentials, userCredentials, user);
	}

	public ODResponseOfBoolean LogOff(AppCredentials appCredentials,
			UserCredentials userCredentials) {
		return call("LogOff", ODResponseOfBoolean.class, "appCredentials userCredentials",
				appCredentials, userCredentials);
	}

	public ODResponseOfBoolean UpdateUserDeviceId(AppCredentials appCredentials,
			UserCredentials userCredentials, String deviceId, WS_Enums.EnumDeviceType deviceType) {
		return call("UpdateUserDeviceId", ODResponseOfBoolean.class,
				"appCredentials userCredentials deviceId deviceType",
				appCredentials, userCredentials, deviceId, deviceType);
	}

	public ODResponseOfBoolean DeleteMyProfile(AppCredentials appCredentials,
			UserCredentials userCredentials) {
		return call("DeleteMyProfile", ODResponseOfBoolean.class, "appCredentials userCredentials",
				appCredentials, userCredentials);
	}

	public ODResponseOfBoolean UpdateMyProfile(AppCredentials appCredentials,
			UserCredentials userCredentials, MyUserEntity user) {
		return call("UpdateMyProfile", ODResponseOfBoolean.class,
				"appCredentials userCredentials user",
				appCredentials, userCredentials, user);
	}

	public ODResponseOfBoolean UpdateUserPassword(AppCredentials appCredentials,
			UserCredentials userCredentials, String newPassword) {
		return call("UpdateUserPassword", ODResponseOfBoolean.class,
				"appCredentials userCredentials newPassword",
				appCredentials, userCredentials, newPassword);
	}

	public ODResponseOfListOfFBPictureEntity GetFacebookProfilePictures(
			AppCredentials appCredentials, UserCredentials userCredentials) {
		return call("GetFacebookProfilePictures", ODResponseOfListOfFBPictureEntity.class,
				"appCredentials userCredentials",
				appCredentials, userCredentials);
	}

	/**
	 * The int userId is added as a single element, and the reply is parsed by
	 * ODResponseOfUserEntity.
	 */
	public ODResponseOfUserEntity GetUser(AppCredentials appCredentials,
			UserCredentials userCredentials, int userId) {
		return call("GetUser", ODResponseOfUserEntity.class,
				"appCredentials userCredentials userId",
				appCredentials, userCredentials, userId);
	}

	/**
	 * No blocking variant exists here. The result reaches the caller only through
	 * Wsdl2CodeFinished, as an ODResponseOfPagedDataResponseOfUserEntity.
	 */
	public void GetNearMeAsync(AppCredentials appCredentials, UserCredentials userCredentials,
			WS_Enums.EnumProfileGender gender, int page, boolean onlineOnly) {
		callAsync("GetNearMe", ODResponseOfPagedDataResponseOfUserEntity.class,
				"appCredentials userCredentials gender page onlineOnly",
				appCredentials, userCredentials, gender, page, onlineOnly);
	}

	/**
	 * Here input precedes page in the body, because the element order follows the names string.
	 */
	public void GetSearchResultsAsync(
			AppCredentials appCredentials, UserCredentials userCredentials, NewSearchInput input,
			int page) {
		callAsync("GetSearchResults", ODResponseOfPagedDataResponseOfUserEntity.class,
				"appCredentials userCredentials input page",
				appCredentials, userCredentials, input, page);
	}

	/**
	 * Sends exactly the same body as GetMyFavouritesAsync. The two differ only in how the reply is
	 * delivered.
	 */
	public ODResponseOfPagedDataResponseOfUserEntity GetMyFavourites(AppCredentials appCredentials,
			UserCredentials userCredentials, int page) {
		return call("GetMyFavourites", ODResponseOfPagedDataResponseOfUserEntity.class,
				"appCredentials userCredentials page",
				appCredentials, userCredentials, page);
	}

	public void GetMyFavouritesAsync(AppCredentials appCredentials, UserCredentials userCredentials,
			int page) {
		callAsync("GetMyFavourites", ODResponseOfPagedDataResponseOfUserEntity.class,
				"appCredentials userCredentials page",
				appCredentials, userCredentials, page);
	}

	public ODResponseOfPagedDataResponseOfUserEntity GetBlockedList(AppCredentials appCredentials,
			UserCredentials userCredentials, int page) {
		return call("GetBlockedList", ODResponseOfPagedDataResponseOfUserEntity.class,
				"appCredentials userCredentials page",
				appCredentials, userCredentials, page);
	}

	public void GetBlockedListAsync(AppCredentials appCredentials, UserCredentials userCredentials,
			int page) {
		callAsync("GetBlockedList", ODResponseOfPagedDataResponseOfUserEntity.class,
				"appCredentials userCredentials page",
				appCredentials, userCredentials, page);
	}

	public ODResponseOfPagedDataResponseOfUserEntity GetWhoLikedMe(AppCredentials appCredentials,
			UserCredentials userCredentials, int page) {
		return call("GetWhoLikedMe", ODResponseOfPagedDataResponseOfUserEntity.class,
				"appCredentials userCredentials page",
				appCredentials, userCredentials, page);
	}

	public ODResponseOfPagedDataResponseOfUserEntity GetWhoWatchedMe(AppCredentials appCredentials,
			UserCredentials userCredentials, int page) {
		return call("GetWhoWatchedMe", ODResponseOfPagedDataResponseOfUserEntity.class,
				"appCredentials userCredentials page",
				appCredentials, userCredentials, page);
	}

	/**
	 * Unlike the other paged lists, this sends a speedDateId and no page element, yet the reply is
	 * still parsed as paged data.
	 */
	public void GetSpeedDateAttendingsAsync(AppCredentials appCredentials,
			UserCredentials userCredentials, int speedDateId) {
		callAsync("GetSpeedDateAttendings", ODResponseOfPagedDataResponseOfUserEntity.class,
				"appCredentials userCredentials speedDateId",
				appCredentials, userCredentials, speedDateId);
	}

	/**
	 * Keyed by pictureId. The reply is parsed as a paged list of users.
	 */
	public void GetPicturesWallLikesAsync(AppCredentials appCredentials,
			UserCredentials userCredentials, int pictureId) {
		callAsync("GetPicturesWallLikes", ODResponseOfPagedDataResponseOfUserEntity.class,
				"appCredentials userCredentials pictureId",
				appCredentials, userCredentials, pictureId);
	}

	public ODResponseOfBoolean AddUserLike(AppCredentials appCredentials,
			UserCredentials userCredentials, int userId) {
		return call("AddUserLike", ODResponseOfBoolean.class,
				"appCredentials userCredentials userId",
				appCredentials, userCredentials, userId);
	}

	public ODResponseOfBoolean AddUserFav(AppCredentials appCredentials,
			UserCredentials userCredentials, int userId) {
		return call("AddUserFav", ODResponseOfBoolean.class,
				"appCredentials userCredentials userId",
				appCredentials, userCredentials, userId);
	}

	public ODResponseOfBoolean RemoveUserFav(AppCredentials appCredentials,
			UserCredentials userCredentials, int userId) {
		return call("RemoveUserFav", ODResponseOfBoolean.class,
				"appCredentials userCredentials userId",
				appCredentials, userCredentials, userId);
	}

	public ODResponseOfBoolean AddUserBlock(AppCredentials appCredentials,
			UserCredentials userCredentials, int userId) {
		return call("AddUserBlock", ODResponseOfBoolean.class,
				"appCredentials userCredentials userId",
				appCredentials, userCredentials, userId);
	}

	public ODResponseOfBoolean RemoveUserBlock(AppCredentials appCredentials,
			UserCredentials userCredentials, int userId) {
		return call("RemoveUserBlock", ODResponseOfBoolean.class,
				"appCredentials userCredentials userId",
				appCredentials, userCredentials, userId);
	}

	/**
	 * The reply carries an Int32 rather than a Boolean, read through ODResponseOfInt32.
	 */
	public ODResponseOfInt32 ReportOnUser(AppCredentials appCredentials,
			UserCredentials userCredentials, ReportEntity report) {
		return call("ReportOnUser", ODResponseOfInt32.class,
				"appCredentials userCredentials report",
				appCredentials, userCredentials, report);
	}

	/**
	 * Both page and lastMessageId are sent, page first, matching the names string.
	 */
	public ODResponseOfPagedDataResponseOfPrivateMessageEntity GetInbox(
			AppCredentials appCredentials, UserCredentials userCredentials, int page,
			int lastMessageId) {
		return call("GetInbox", ODResponseOfPagedDataResponseOfPrivateMessageEntity.class,
				"appCredentials userCredentials page lastMessageId",
				appCredentials, userCredentials, page, lastMessageId);
	}

	/**
	 * Five elements. otherUserId comes before the paging pair, so the names string and values must
	 * keep that order.
	 */
	public ODResponseOfPagedDataResponseOfPrivateMessageEntity GetFullChat(
			AppCredentials appCredentials, UserCredentials userCredentials, int otherUserId,
			int page, int lastMessageId) {
		return call("GetFullChat", ODResponseOfPagedDataResponseOfPrivateMessageEntity.class,
				"appCredentials userCredentials otherUserId page lastMessageId",
				appCredentials, userCredentials, otherUserId, page, lastMessageId);
	}

	/**
	 * The reply wraps a PrivateMessageEntity rather than a flag.
	 */
	public ODResponseOfPrivateMessageEntity SendPrivateMessage2(AppCredentials appCredentials,
			UserCredentials userCredentials, PrivateMessageEntity message) {
		return call("SendPrivateMessage2", ODResponseOfPrivateMessageEntity.class,
				"appCredentials userCredentials message",
				appCredentials, userCredentials, message);
	}

	public ODResponseOfBoolean SetMsgRead(AppCredentials appCredentials,
			UserCredentials userCredentials, int otherUserId) {
		return call("SetMsgRead", ODResponseOfBoolean.class,
				"appCredentials userCredentials otherUserId",
				appCredentials, userCredentials, otherUserId);
	}

	public ODResponseOfBoolean DeleteMsg(AppCredentials appCredentials,
			UserCredentials userCredentials, int msgId) {
		return call("DeleteMsg", ODResponseOfBoolean.class, "appCredentials userCredentials msgId",
				appCredentials, userCredentials, msgId);
	}

	public ODResponseOfBoolean DeleteMsgThread(AppCredentials appCredentials,
			UserCredentials userCredentials, int otherUserId) {
		return call("DeleteMsgThread", ODResponseOfBoolean.class,
				"appCredentials userCredentials otherUserId",
				appCredentials, userCredentials, otherUserId);
	}

	/**
	 * The filter enum goes out as one element after page.
	 */
	public ODResponseOfPagedDataResponseOfUserPictureEntity GetPicturesWallWithFilter(
			AppCredentials appCredentials, UserCredentials userCredentials, int page,
			WS_Enums.ResultFilter filter) {
		return call("GetPicturesWallWithFilter",
				ODResponseOfPagedDataResponseOfUserPictureEntity.class,
				"appCredentials userCredentials page filter",
				appCredentials, userCredentials, page, filter);
	}

	/**
	 * The picture is serialized with all eleven UserPictureEntity properties, including
	 * base64Data.
	 */
	public ODResponseOfInt32 PostUserPicture(AppCredentials appCredentials,
			UserCredentials userCredentials, UserPictureEntity picture) {
		return call("PostUserPicture", ODResponseOfInt32.class,
				"appCredentials userCredentials picture",
				appCredentials, userCredentials, picture);
	}

	public ODResponseOfBoolean AddPhotoLike(AppCredentials appCredentials,
			UserCredentials userCredentials, int pictureId) {
		return call("AddPhotoLike", ODResponseOfBoolean.class,
				"appCredentials userCredentials pictureId",
				appCredentials, userCredentials, pictureId);
	}

	public ODResponseOfBoolean DeletePicture(AppCredentials appCredentials,
			UserCredentials userCredentials, int pictureId) {
		return call("DeletePicture", ODResponseOfBoolean.class,
				"appCredentials userCredentials pictureId",
				appCredentials, userCredentials, pictureId);
	}

	public ODResponseOfBoolean AdminDeletePhoto(AppCredentials appCredentials,
			UserCredentials userCredentials, int pictureId) {
		return call("AdminDeletePhoto", ODResponseOfBoolean.class,
				"appCredentials userCredentials pictureId",
				appCredentials, userCredentials, pictureId);
	}

	public ODResponseOfPagedDataResponseOfSpeedDateEntity GetSpeedDates(
			AppCredentials appCredentials, UserCredentials userCredentials, int page,
			WS_Enums.ResultFilter filter) {
		return call("GetSpeedDates", ODResponseOfPagedDataResponseOfSpeedDateEntity.class,
				"appCredentials userCredentials page filter",
				appCredentials, userCredentials, page, filter);
	}

	public ODResponseOfInt32 PostSpeedDate(AppCredentials appCredentials,
			UserCredentials userCredentials, SpeedDateEntity speedDate) {
		return call("PostSpeedDate", ODResponseOfInt32.class,
				"appCredentials userCredentials speedDate",
				appCredentials, userCredentials, speedDate);
	}

	public ODResponseOfBoolean AddSpeedDateAttending(AppCredentials appCredentials,
			UserCredentials userCredentials, int speedDateId) {
		return call("AddSpeedDateAttending", ODResponseOfBoolean.class,
				"appCredentials userCredentials speedDateId",
				appCredentials, userCredentials, speedDateId);
	}

	public ODResponseOfBoolean DeleteSpeedDate(AppCredentials appCredentials,
			UserCredentials userCredentials, int speedDateId) {
		return call("DeleteSpeedDate", ODResponseOfBoolean.class,
				"appCredentials userCredentials speedDateId",
				appCredentials, userCredentials, speedDateId);
	}

	public ODResponseOfBoolean AdminDeleteSpeedDate(AppCredentials appCredentials,
			UserCredentials userCredentials, int speedDateId) {
		return call("AdminDeleteSpeedDate", ODResponseOfBoolean.class,
				"appCredentials userCredentials speedDateId",
				appCredentials, userCredentials, speedDateId);
	}

	/**
	 * page precedes options here, the reverse of GetSearchResultsAsync, because each names string
	 * sets its own element order.
	 */
	public ODResponseOfPagedDataResponseOfUserEntity GetOptionalMatches(
			AppCredentials appCredentials, UserCredentials userCredentials, int page,
			NewSearchInput options) {
		return call("GetOptionalMatches", ODResponseOfPagedDataResponseOfUserEntity.class,
				"appCredentials userCredentials page options",
				appCredentials, userCredentials, page, options);
	}

	/**
	 * Returns a user reply rather than a Boolean. isLike is sent as the last element.
	 */
	public ODResponseOfUserEntity AddUserMatchingLike(AppCredentials appCredentials,
			UserCredentials userCredentials, int userId, boolean isLike) {
		return call("AddUserMatchingLike", ODResponseOfUserEntity.class,
				"appCredentials userCredentials userId isLike",
				appCredentials, userCredentials, userId, isLike);
	}

	public ODResponseOfPagedDataResponseOfQuestionEntity GetOptionalQuestions(
			AppCredentials appCredentials, UserCredentials userCredentials,
			NewSearchInput options) {
		return call("GetOptionalQuestions", ODResponseOfPagedDataResponseOfQuestionEntity.class,
				"appCredentials userCredentials options",
				appCredentials, userCredentials, options);
	}

	/**
	 * Sends the answer together with the search options. The reply is a list of users.
	 */
	public ODResponseOfListOfUserEntity AddUserAnswer(AppCredentials appCredentials,
			UserCredentials userCredentials, QuestionAnswerEntity answer, NewSearchInput options) {
		return call("AddUserAnswer", ODResponseOfListOfUserEntity.class,
				"appCredentials userCredentials answer options",
				appCredentials, userCredentials, answer, options);
	}

	/**
	 * The reply carries a 64-bit value, read through ODResponseOfInt64.
	 */
	public ODResponseOfInt64 AddUserQuestion(AppCredentials appCredentials,
			UserCredentials userCredentials, QuestionEntity question) {
		return call("AddUserQuestion", ODResponseOfInt64.class,
				"appCredentials userCredentials question",
				appCredentials, userCredentials, question);
	}

	/**
	 * Same body as AddUserQuestion, but the result is delivered through the handler.
	 */
	public void AddUserQuestionAsync(AppCredentials appCredentials, UserCredentials userCredentials,
			QuestionEntity question) {
		callAsync("AddUserQuestion", ODResponseOfInt64.class,
				"appCredentials userCredentials question",
				appCredentials, userCredentials, question);
	}

}
