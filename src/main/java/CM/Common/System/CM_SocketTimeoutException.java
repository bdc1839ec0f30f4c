/*
 * A timeout subtype of CM_SocketException, so callers can catch timeouts alone or together with
 * other socket errors.
 */
package CM.Common.System;

import java.net.SocketTimeoutException;

public class CM_SocketTimeoutException extends CM_SocketException {

	private static final long serialVersionUID = 7438381101806145349L;
	public CM_SocketTimeoutException(String text) {
		super(text);
	}

	public CM_SocketTimeoutException(SocketTimeoutException e) {
		super(e);
	}

}
