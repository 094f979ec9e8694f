// Service replacement: the dating web service on loopback HTTP with its data in memory. Requests are
// read and replies written with the ksoap2 replacement, from the app's own entity classes.
// Start: mvn -B -q compile exec:java [-Dexec.args=PORT]   (port 18097 by default)
package stubservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;

import com.EvbeVex.ODatingServices.ODResponseOfBoolean;
import com.EvbeVex.ODatingServices.ODatingServices;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServiceReplacement {

	/** One operation: reads its parameters from the request, answers an ODResponseOf* object. */
	interface Operation {
		Object answer(Request request) throws Exception;
	}

	final Data data = new Data();

	final ChatHubServer hub = new ChatHubServer(data);

	/** Operation name -> handler; an operation not here answers a SOAP fault. */
	final Map<String, Operation> operations = new HashMap<String, Operation>();

	ServiceReplacement() throws IOException {
		Accounts accounts = new Accounts(data);
		operations.put("GetSettings", accounts::getSettings);
		operations.put("RegisterNewUser", accounts::registerNewUser);
		operations.put("Login", accounts::login);
		operations.put("ForgotPassword", accounts::forgotPassword);
		operations.put("LogOff", accounts::logOff);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18097;
		start(port);
		System.out.println("Service replacement at http://127.0.0.1:" + port + "/ODatingServices.svc");
	}

	/** Serves on 127.0.0.1:port; one thread runs the handlers, so the data needs no locks. */
	public static HttpServer start(int port) throws IOException {
		ServiceReplacement service = new ServiceReplacement();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ODatingServices.svc", service::soap);
		server.createContext("/pics/", service::picture);
		server.createContext("/signalr", service.hub::handle);
		server.start();
		return server;
	}

	static ODResponseOfBoolean bool(boolean success, String errorMessage) {
		ODResponseOfBoolean response = new ODResponseOfBoolean();
		response.isSuccess = response.data = success;
		response.errorMessage = errorMessage;
		return response;
	}

	void soap(HttpExchange exchange) throws IOException {
		SoapEnvelope reply = new SoapEnvelope();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int status = 200;
		try {
			SoapEnvelope in = new SoapEnvelope();
			in.parse(exchange.getRequestBody());
			String op = in.bodyIn.getName();
			Operation operation = operations.get(op);
			if (operation == null)
				throw new SoapFault("Operation not available: " + op);
			reply.bodyOut = new SoapObject(ODatingServices.NAMESPACE, op + "Response")
					.addProperty(op + "Result", operation.answer(new Request(in.bodyIn, data)));
			reply.write(body);
		} catch (Exception e) {
			body.reset();
			reply.bodyOut = new SoapFault(e instanceof SoapFault ? e.getMessage() : e.toString());
			reply.write(body);
			status = 500;
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		send(exchange, status, body.toByteArray());
	}

	/** GET /pics/{kind}/{id}: the bytes of Data.pictures, 404 when there is none. */
	void picture(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		Map<Integer, byte[]> kind = path.length == 4 ? data.pictures.get(path[2]) : null;
		byte[] bytes = kind != null && path[3].matches("\\d+") ? kind.get(Integer.valueOf(path[3])) : null;
		if (bytes != null)
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		send(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
	}

	private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
