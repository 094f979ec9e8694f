// Replacement for ksoap2 (served by no registry here): a SOAP fault, read from or written to a reply.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	/**
	 * Keeps only the faultstring; ksoap2's SoapFault also holds faultcode, faultactor and detail.
	 */
	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
