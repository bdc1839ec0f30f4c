/*
 * Checked socket error, built either from a message or from the IOException that caused it.
 */
package CM.Common.System;

import CM.CMAPI.CM_Exception;

import java.io.IOException;

public class CM_SocketException extends CM_Exception {

	private static final long serialVersionUID = 2382487495000472822L;
	public CM_SocketException(String text) {
		super(text);
	}

	public CM_SocketException(IOException e) {
		super(e);
	}

}
