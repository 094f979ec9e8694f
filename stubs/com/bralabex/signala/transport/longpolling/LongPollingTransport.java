package com.bralabex.signala.transport.longpolling;

import com.bralabex.signala.transport.ProcessResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement (stubs/) for the SignalR client: the HTTP side of the long-polling protocol that
 * HubConnection describes. Every call blocks, so HubConnection makes them off the main thread.
 */
public class LongPollingTransport {
	private static final int CONNECT_TIMEOUT_MS = 10000;
	/** Longer than the server holds a poll. */
	private static final int READ_TIMEOUT_MS = 60000;

	public String connect(String url) throws Exception {
		return new JSONObject(request("POST", url + "/connect", "{}")).getString("connectionId");
	}

	/** Returns the method's result as JSON text, or null; a failed call throws. */
	public String invoke(String url, String connectionId, String hub, String method, List<String> args) throws Exception {
		JSONObject body = new JSONObject().put("connectionId", connectionId).put("hub", hub)
				.put("method", method).put("args", new JSONArray(args));
		JSONObject reply = new JSONObject(request("POST", url + "/invoke", body.toString()));
		if (!reply.optBoolean("ok")) {
			throw new Exception(reply.optString("error", method + " failed"));
		}
		Object result = reply.opt("result");
		return result == null || result == JSONObject.NULL ? null : result.toString();
	}

	/** One long poll: the events that arrived go into events; the outcome says how it ended. */
	public ProcessResult poll(String url, String connectionId, List<JSONObject> events) {
		ProcessResult result = new ProcessResult();
		try {
			HttpURLConnection con = open("GET", url + "/poll?id=" + URLEncoder.encode(connectionId, "UTF-8"));
			if (con.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				result.disconnected = true;
				return result;
			}
			JSONArray list = new JSONArray(read(con));
			for (int i = 0; i < list.length(); i++) {
				events.add(list.getJSONObject(i));
			}
		} catch (Exception e) {
			result.processingFailed = true;
		}
		return result;
	}

	public void disconnect(String url, String connectionId) {
		try {
			request("POST", url + "/disconnect", new JSONObject().put("connectionId", connectionId).toString());
		} catch (Exception e) {
			// the server keeps the connection, which nobody polls any more
		}
	}

	private String request(String method, String url, String body) throws Exception {
		HttpURLConnection con = open(method, url);
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = con.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		return read(con);
	}

	private HttpURLConnection open(String method, String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod(method);
		con.setConnectTimeout(CONNECT_TIMEOUT_MS);
		con.setReadTimeout(READ_TIMEOUT_MS);
		return con;
	}

	private String read(HttpURLConnection con) throws IOException {
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + con.getResponseCode() + " from " + con.getURL());
		}
		InputStream in = con.getInputStream();
		try {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
