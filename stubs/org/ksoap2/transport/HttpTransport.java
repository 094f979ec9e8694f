// Replacement for ksoap2 (served by no registry here): posts a SOAP 1.1 envelope to a URL and reads
// the reply (or the fault) back into the same envelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;

public class HttpTransport {

	private final String url;

	public HttpTransport(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(20000);
			c.setReadTimeout(60000);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream out = c.getOutputStream();
			envelope.write(out);
			out.close();
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			if (in == null)
				throw new IOException("HTTP " + c.getResponseCode());
			envelope.parse(in);
			in.close();
		} finally {
			c.disconnect();
		}
	}
}
