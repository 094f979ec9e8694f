// Service replacement: the chat hub "ChatHub" at /signalr, on the wire protocol the signala client
// describes (stubs/com/bralabex/signala/hubs/HubConnection.java). Invokes run on the server's one
// handler thread like the SOAP operations; a poll with nothing to send is parked and answered when
// an event comes or after 20 s. Every method takes the caller's UserId and AccessToken first.
package stubservice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.PrivateMessageEntity;
import com.EvbeVex.ODatingServices.UserEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

class ChatHubServer {

	private static final long POLL_MS = 20000;

	private final Data data;
	/** SendPM stores and delivers through it, as SendPrivateMessage2 does. */
	Messages messages;
	private final Gson gson = new Gson();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "chathub-poll");
		t.setDaemon(true);
		return t;
	});

	/** Connections by id; guarded by this, since the timer answers parked polls too. */
	private final Map<String, Connection> connections = new HashMap<String, Connection>();

	/** UserIds in the chat group. */
	private final Set<Integer> group = new LinkedHashSet<Integer>();

	private int lastChatId;

	private static class Connection {
		int userId;
		JsonArray events = new JsonArray();
		HttpExchange poll;
	}

	ChatHubServer(Data data) {
		this.data = data;
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/poll")) {
			String query = exchange.getRequestURI().getQuery();
			poll(exchange, query != null && query.startsWith("id=") ? query.substring(3) : "");
			return;
		}
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
		JsonObject reply = new JsonObject();
		if (path.endsWith("/connect")) {
			String id = UUID.randomUUID().toString();
			synchronized (this) {
				connections.put(id, new Connection());
			}
			reply.addProperty("connectionId", id);
		} else if (path.endsWith("/invoke")) {
			reply = invoke(body);
		} else if (path.endsWith("/disconnect")) {
			synchronized (this) {
				Connection c = connections.remove(body.get("connectionId").getAsString());
				if (c != null && c.poll != null)
					send(c.poll, HttpURLConnection.HTTP_NOT_FOUND, "");
			}
			reply.addProperty("ok", true);
		} else {
			send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "");
			return;
		}
		send(exchange, HttpURLConnection.HTTP_OK, reply.toString());
	}

	private synchronized void poll(HttpExchange exchange, String id) {
		final Connection c = connections.get(id);
		if (c == null) {
			send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "");
			return;
		}
		if (c.poll != null)
			answer(c);
		c.poll = exchange;
		if (c.events.size() > 0) {
			answer(c);
			return;
		}
		timer.schedule(() -> {
			synchronized (this) {
				if (c.poll == exchange)
					answer(c);
			}
		}, POLL_MS, TimeUnit.MILLISECONDS);
	}

	/** Answers the parked poll of c with the events queued for it; the lock is held. */
	private void answer(Connection c) {
		send(c.poll, HttpURLConnection.HTTP_OK, c.events.toString());
		c.poll = null;
		c.events = new JsonArray();
	}

	private JsonObject invoke(JsonObject body) {
		JsonObject reply = new JsonObject();
		try {
			Connection c;
			synchronized (this) {
				c = connections.get(body.get("connectionId").getAsString());
			}
			if (c == null)
				throw new IllegalStateException("Unknown connection");
			if (!"ChatHub".equalsIgnoreCase(body.get("hub").getAsString()))
				throw new IllegalArgumentException("No hub " + body.get("hub").getAsString());
			JsonArray args = body.getAsJsonArray("args");
			reply.add("result", gson.toJsonTree(call(c, body.get("method").getAsString(), caller(args), args)));
			reply.addProperty("ok", true);
		} catch (Exception e) {
			reply.addProperty("ok", false);
			reply.addProperty("error", e.getMessage() != null ? e.getMessage() : e.toString());
		}
		return reply;
	}

	/** The account args[0] (UserId) and args[1] (AccessToken) sign in. */
	private MyUserEntity caller(JsonArray args) {
		MyUserEntity user = data.signedIn(Integer.parseInt(args.get(0).getAsString()), args.get(1).getAsString());
		if (user == null)
			throw new IllegalStateException("Not signed in");
		return user;
	}

	private Object call(Connection c, String method, MyUserEntity caller, JsonArray args)
			throws ReflectiveOperationException {
		switch (method) {
		case "UpdateUserClientId":
			synchronized (this) {
				c.userId = caller.userId;
			}
			return true;
		case "SendPM":
			PrivateMessageEntity pm = new PrivateMessageEntity();
			pm.toUser = Integer.parseInt(args.get(2).getAsString());
			pm.message = args.get(3).getAsString();
			PrivateMessageEntity sent;
			synchronized (data) {
				sent = messages.send(caller, pm);
			}
			if (sent == null)
				throw new IllegalArgumentException("The message cannot reach this user");
			return sent;
		case "BroadcastMessageToAll":
			PrivateMessageEntity chat = new PrivateMessageEntity();
			chat.msgId = ++lastChatId;
			chat.fromUser = caller.userId;
			chat.senderName = caller.firstName;
			chat.photoGuid = caller.photoGuid;
			chat.message = args.get(2).getAsString();
			chat.sentTime = ServiceReplacement.now();
			for (int member : group)
				queue(member, "newChatMessage", gson.toJsonTree(chat));
			return chat;
		case "JoinAGroup":
			group.add(caller.userId);
			return true;
		case "RemoveFromAGroup":
			group.remove(caller.userId);
			return true;
		case "GetGroupMembers":
			JsonArray members = new JsonArray();
			for (int member : group) {
				MyUserEntity user = data.users.get(member);
				UserEntity profile = Profiles.profile(user);
				profile.distance = Profiles.distance(caller, user.lat, user.longt);
				members.add(gson.toJsonTree(profile));
			}
			return members;
		case "GetGroupCount":
			int men = 0, women = 0;
			for (int member : group) {
				WS_Enums.EnumProfileGender gender = data.users.get(member).myGender;
				men += gender == WS_Enums.EnumProfileGender.Man ? 1 : 0;
				women += gender == WS_Enums.EnumProfileGender.Woman ? 1 : 0;
			}
			JsonObject count = new JsonObject();
			count.addProperty("Men", men);
			count.addProperty("Women", women);
			count.addProperty("Unkown", group.size() - men - women);
			count.addProperty("Total", group.size());
			return count;
		default:
			throw new IllegalArgumentException("No hub method " + method);
		}
	}

	/** newMessageRecived with pm (the recipient's copy) to the recipient's connections. */
	void deliverPrivateMessage(PrivateMessageEntity pm) {
		queue(pm.toUser, "newMessageRecived", pm);
	}

	/** Queues the event for every connection bound to the user and answers their parked polls. */
	private synchronized void queue(int userId, String event, Object arg) {
		JsonObject message = new JsonObject();
		message.addProperty("hub", "ChatHub");
		message.addProperty("event", event);
		JsonArray args = new JsonArray();
		args.add(gson.toJsonTree(arg));
		message.add("args", args);
		for (Connection c : connections.values()) {
			if (c.userId != userId)
				continue;
			c.events.add(message);
			if (c.poll != null)
				answer(c);
		}
	}

	private static void send(HttpExchange exchange, int status, String body) {
		try {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (IOException e) {
			// the client has gone; it polls again or connects anew
		}
	}
}
