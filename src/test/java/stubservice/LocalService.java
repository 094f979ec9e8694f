/*
 * Starts ServiceReplacement at most once and hands tests the URL the app should call.
 */
package stubservice;

import java.io.IOException;
import java.net.BindException;

/**
 * Starts the service replacement in this JVM once, on the shared port. Run tests under
 * flock /tmp/apptest.lock so no other run holds the port.
 */
public class LocalService {

	public static final String URL = "http://127.0.0.1:18097/ODatingServices.svc";

	/**
	 * Static per class loader, so another Robolectric sandbox starts at false and then meets the
	 * BindException.
	 */
	private static boolean started;

	public static synchronized String start() throws IOException {
		if (!started) {
			try {
				ServiceReplacement.start(18097);
			} catch (BindException e) {
				// started already by this class under another class loader (a Robolectric sandbox)
			}
			started = true;
		}
		return URL;
	}
}
