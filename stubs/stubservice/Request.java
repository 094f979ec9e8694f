// Service replacement: the parameters of one request, by the element names ODatingServices uses.
package stubservice;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.UserCredentials;

class Request {

	final SoapObject body;
	private final Data data;

	Request(SoapObject body, Data data) {
		this.body = body;
		this.data = data;
	}

	/** The text of a parameter; "" for an empty element, null for a nil or missing one. */
	String text(String name) {
		Object value = body.getProperty(name);
		return value == null ? null : value instanceof SoapPrimitive ? value.toString() : "";
	}

	int number(String name) {
		return Integer.parseInt(text(name));
	}

	boolean flag(String name) {
		return Boolean.parseBoolean(text(name));
	}

	/** An entity parameter, for the entity's SoapObject constructor. */
	SoapObject object(String name) {
		return (SoapObject) body.getProperty(name);
	}

	/**
	 * The account the userCredentials parameter signs in; a fault when they sign in none. It takes
	 * the location and language the credentials carry, and is seen now.
	 */
	MyUserEntity caller() throws SoapFault {
		UserCredentials credentials = new UserCredentials(object("userCredentials"));
		MyUserEntity user = data.signedIn(credentials.userId, credentials.userAccess);
		if (user == null)
			throw new SoapFault("Not signed in");
		if (credentials.lat != 0 || credentials.longt != 0) {
			user.lat = credentials.lat;
			user.longt = credentials.longt;
		}
		if (credentials.language != null)
			user.language = credentials.language;
		user.lastUpdate = ServiceReplacement.now();
		return user;
	}
}
