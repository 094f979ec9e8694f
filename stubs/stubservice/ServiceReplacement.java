// Service replacement: the dating web service on loopback HTTP with its data in memory. Requests are
// read and replies written with the ksoap2 replacement, from the app's own entity classes.
// Start: mvn -B -q compile exec:java [-Dexec.args=PORT]   (port 18097 by default)
package stubservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;

import com.EvbeVex.ODatingServices.FBPictureEntity;
import com.EvbeVex.ODatingServices.ODResponseOfBoolean;
import com.EvbeVex.ODatingServices.ODatingServices;
import com.EvbeVex.ODatingServices.VectorFBPictureEntity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServiceReplacement {

	/** One operation: reads its parameters from the request, answers an ODResponseOf* object. */
	interface Operation {
		Object answer(Request request) throws Exception;
	}

	/** The service's date text, in UTC. */
	static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/** Lists that callers page through come in pages of this many. */
	static final int PAGE_SIZE = 20;

	/** The service started last in this class loader, for the test hooks below. */
	private static ServiceReplacement running;

	final Data data = new Data();

	final ChatHubServer hub = new ChatHubServer(data);

	/** Operation name -> handler; an operation not here answers a SOAP fault. */
	final Map<String, Operation> operations = new HashMap<String, Operation>();

	private final Messages messages = new Messages(data, hub);

	ServiceReplacement() throws IOException {
		hub.messages = messages;
		Accounts accounts = new Accounts(data);
		operations.put("GetSettings", accounts::getSettings);
		operations.put("RegisterNewUser", accounts::registerNewUser);
		operations.put("Login", accounts::login);
		operations.put("ForgotPassword", accounts::forgotPassword);
		operations.put("LogOff", accounts::logOff);
		Profiles profiles = new Profiles(data);
		operations.put("UpdateUserDeviceId", profiles::updateUserDeviceId);
		operations.put("DeleteMyProfile", profiles::deleteMyProfile);
		operations.put("UpdateMyProfile", profiles::updateMyProfile);
		operations.put("UpdateUserPassword", profiles::updateUserPassword);
		operations.put("GetFacebookProfilePictures", profiles::getFacebookProfilePictures);
		operations.put("GetUser", profiles::getUser);
		operations.put("AddUserLike", profiles::addUserLike);
		operations.put("AddUserFav", request -> profiles.relate(request, data.favourites, true));
		operations.put("RemoveUserFav", request -> profiles.relate(request, data.favourites, false));
		operations.put("AddUserBlock", request -> profiles.relate(request, data.blocks, true));
		operations.put("RemoveUserBlock", request -> profiles.relate(request, data.blocks, false));
		operations.put("ReportOnUser", profiles::reportOnUser);
		Lists lists = new Lists(data, profiles);
		operations.put("GetNearMe", lists::getNearMe);
		operations.put("GetSearchResults", lists::getSearchResults);
		operations.put("GetMyFavourites", request -> lists.related(request, data.favourites, true));
		operations.put("GetBlockedList", request -> lists.related(request, data.blocks, true));
		operations.put("GetWhoLikedMe", request -> lists.related(request, data.likes, false));
		operations.put("GetWhoWatchedMe", request -> lists.related(request, data.views, false));
		operations.put("GetSpeedDateAttendings", request -> lists.whoChose(request, data.attendings, "speedDateId"));
		operations.put("GetPicturesWallLikes", request -> lists.whoChose(request, data.pictureLikes, "pictureId"));
		operations.put("GetInbox", messages::getInbox);
		operations.put("GetFullChat", messages::getFullChat);
		operations.put("SendPrivateMessage2", messages::sendPrivateMessage2);
		operations.put("SetMsgRead", messages::setMsgRead);
		operations.put("DeleteMsg", messages::deleteMsg);
		operations.put("DeleteMsgThread", messages::deleteMsgThread);
		Walls walls = new Walls(data);
		operations.put("GetPicturesWallWithFilter", walls::getPicturesWallWithFilter);
		operations.put("PostUserPicture", walls::postUserPicture);
		operations.put("AddPhotoLike", walls::addPhotoLike);
		operations.put("DeletePicture", request -> walls.deletePicture(request, false));
		operations.put("AdminDeletePhoto", request -> walls.deletePicture(request, true));
		operations.put("GetSpeedDates", walls::getSpeedDates);
		operations.put("PostSpeedDate", walls::postSpeedDate);
		operations.put("AddSpeedDateAttending", walls::addSpeedDateAttending);
		operations.put("DeleteSpeedDate", request -> walls.deleteSpeedDate(request, false));
		operations.put("AdminDeleteSpeedDate", request -> walls.deleteSpeedDate(request, true));
		Matching matching = new Matching(data, profiles);
		operations.put("GetOptionalMatches", matching::getOptionalMatches);
		operations.put("AddUserMatchingLike", matching::addUserMatchingLike);
		operations.put("GetOptionalQuestions", matching::getOptionalQuestions);
		operations.put("AddUserAnswer", matching::addUserAnswer);
		operations.put("AddUserQuestion", matching::addUserQuestion);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18097;
		start(port);
		System.out.println("Service replacement at http://127.0.0.1:" + port + "/ODatingServices.svc");
	}

	/** Serves on 127.0.0.1:port; the SOAP and picture handlers hold the lock of the data while they run. */
	public static HttpServer start(int port) throws IOException {
		ServiceReplacement service = new ServiceReplacement();
		service.data.root = "http://127.0.0.1:" + port;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ODatingServices.svc", service::soap);
		server.createContext("/pics/", service::picture);
		server.createContext("/signalr", service.hub::handle);
		server.start();
		running = service;
		return server;
	}

	/** For tests: gives the user admin rights (nobody has them otherwise). */
	public static void makeAdmin(int userId) {
		synchronized (running.data) {
			running.data.users.get(userId).isAdmin = true;
		}
	}

	/**
	 * For tests: the user's photos at the Facebook sign-in service, which is not here. They are
	 * served as pictures, and GetFacebookProfilePictures lists them.
	 */
	public static void setFacebookPictures(int userId, byte[]... photos) {
		synchronized (running.data) {
			VectorFBPictureEntity pictures = new VectorFBPictureEntity();
			for (byte[] photo : photos) {
				FBPictureEntity picture = new FBPictureEntity();
				picture.pictureId = ++running.data.lastId;
				picture.pictureFBId = String.valueOf(picture.pictureId);
				picture.pictureUrl = running.data.root + "/pics/picture/" + picture.pictureId;
				running.data.pictures.get("picture").put(picture.pictureId, photo);
				pictures.add(picture);
			}
			running.data.facebookPictures.put(userId, pictures);
		}
	}

	static String date(long time) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	static String now() {
		return date(System.currentTimeMillis());
	}

	static ODResponseOfBoolean bool(boolean success, String errorMessage) {
		ODResponseOfBoolean response = new ODResponseOfBoolean();
		response.isSuccess = response.data = success;
		response.errorMessage = errorMessage;
		return response;
	}

	/** A successful reply of an ODResponseOf* type carrying data. */
	static <T> T ok(Class<T> type, Object data) throws ReflectiveOperationException {
		T response = type.getConstructor().newInstance();
		type.getField("isSuccess").setBoolean(response, true);
		type.getField("data").set(response, data);
		return response;
	}

	/** A failed reply of an ODResponseOf* type: no data, the error message. */
	static <T> T failed(Class<T> type, String errorMessage) throws ReflectiveOperationException {
		T response = type.getConstructor().newInstance();
		type.getField("errorMessage").set(response, errorMessage);
		return response;
	}

	/**
	 * A successful paged reply (type ODResponseOfPagedDataResponseOf*): the items of page page
	 * (from 0, size each), IsLast when none follow, CurrentPage as given.
	 */
	static <T> T paged(Class<T> type, List<?> all, int page, int size, int currentPage)
			throws ReflectiveOperationException {
		Class<?> pagedType = type.getField("data").getType();
		Object paged = pagedType.getConstructor().newInstance();
		@SuppressWarnings("unchecked")
		List<Object> items = (List<Object>) pagedType.getField("containerData").getType().getConstructor().newInstance();
		int from = (int) Math.min((long) page * size, all.size());
		int to = (int) Math.min((long) from + size, all.size());
		items.addAll(all.subList(from, to));
		pagedType.getField("containerData").set(paged, items);
		pagedType.getField("isLast").setBoolean(paged, to == all.size());
		pagedType.getField("currentPage").setInt(paged, currentPage);
		return ok(type, paged);
	}

	void soap(HttpExchange exchange) throws IOException {
		SoapEnvelope reply = new SoapEnvelope();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int status = HttpURLConnection.HTTP_OK;
		try {
			SoapEnvelope in = new SoapEnvelope();
			in.parse(exchange.getRequestBody());
			String op = in.bodyIn.getName();
			Operation operation = operations.get(op);
			if (operation == null)
				throw new SoapFault("Operation not available: " + op);
			synchronized (data) {
				reply.bodyOut = new SoapObject(ODatingServices.NAMESPACE, op + "Response")
						.addProperty(op + "Result", operation.answer(new Request(in.bodyIn, data)));
				reply.write(body);
			}
		} catch (Exception e) {
			body.reset();
			reply.bodyOut = new SoapFault(e instanceof SoapFault ? e.getMessage() : e.toString());
			reply.write(body);
			status = HttpURLConnection.HTTP_INTERNAL_ERROR;
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		send(exchange, status, body.toByteArray());
	}

	/**
	 * GET /pics/{kind}/{id}: the bytes of Data.pictures (message pictures only as Messages.picture
	 * allows), 404 when there is none.
	 */
	void picture(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		byte[] bytes = null;
		synchronized (data) {
			Map<Integer, byte[]> kind = path.length == 4 ? data.pictures.get(path[2]) : null;
			if (kind != null && path[3].matches("\\d+"))
				bytes = path[2].equals("message") ? messages.picture(Integer.parseInt(path[3]), query)
						: kind.get(Integer.valueOf(path[3]));
		}
		if (bytes != null)
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		send(exchange, bytes == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, bytes == null ? new byte[0] : bytes);
	}

	private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
