package CM.Common.System;

import CM.CMAPI.CM_Exception;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Wraps one TCP socket. The output and input streams are fetched on the first Send or Receive and
 * reused until the next ConnectTo.
 */
public class CM_ClientSocket {

	Socket				soc;
	OutputStream		bufSent;
	InputStream			bufReceived;
	boolean				isSent				= false;
	boolean				isReceived			= false;

	public CM_ClientSocket() {
		soc = new Socket();
	}

	public CM_ClientSocket(Socket s) {
		soc = s;
	}

	public boolean ConnectTo(String hostname, int clientPort)
			throws CM_Exception {
		return ConnectTo(hostname, clientPort, 0);
	}

	/**
	 * The timeout is in milliseconds, and 0 means connect waits without limit. A positive value
	 * also becomes the read timeout. This closes and replaces any earlier socket, and it returns
	 * true or throws, closing the new socket when the connect fails.
	 */
	public boolean ConnectTo(String hostname, int clientPort, int timeout)
			throws CM_Exception {
		try {
			InetSocketAddress sc_add = new InetSocketAddress(hostname, clientPort);

			Close();
			soc = new Socket();
			isSent = isReceived = false;
			soc.connect(sc_add, timeout);

			if (timeout > 0) {
				soc.setSoTimeout(timeout);	// define timeout for all
											// subsequent I/O operations
			}
		} catch (SocketTimeoutException e) {
			CM_Application.Dump("Socket Timeout: " + e);
			Close();
			throw new CM_SocketTimeoutException(e);
		} catch (UnknownHostException e) {
			CM_Application.Dump("Socket Creation: " + e);
			Close();
			throw new CM_SocketException(e);
		} catch (IOException e) {
			CM_Application.Dump("Connection: " + e);
			Close();
			throw new CM_SocketException(e);
		}
		return true;
	}

	public void SetTimeout(int timeout) {
		try {
			if (soc != null) {
				soc.setSoTimeout(timeout);
			}
		} catch (SocketException e) {
			CM_Application.Dump("SetTimeout: " + e);
		}
	}

	/**
	 * SocketTimeoutException is caught before IOException, its superclass, so timeouts surface as
	 * CM_SocketTimeoutException.
	 */
	public boolean Send(byte[] r, int bufLength) throws CM_Exception {
		try {
			if (!isSent) {
				bufSent = soc.getOutputStream();
				isSent = true;
			}
			// A length of zero or less writes nothing but still obtains the output stream.
			if (bufLength > 0) {
				bufSent.write(r, 0, bufLength);
			}
		} catch (SocketTimeoutException e) {
			CM_Application.Dump("Send Socket Timeout: " + e);
			throw new CM_SocketTimeoutException(e);
		} catch (IOException e) {
			CM_Application.Dump("Send: " + e);
			throw new CM_SocketException(e);
		}
		return true;
	}

	/**
	 * Loops until exactly bufLength bytes fill buffer from index 0. Returns false if the stream
	 * ends first, leaving partial data in buffer. A bufLength of 0 returns true without reading.
	 */
	public boolean Receive(byte buffer[], int bufLength) throws CM_Exception {
		int recvLen = 0, readLen;
		try {
			if (!isReceived) {
				bufReceived = soc.getInputStream();
				isReceived = true;
			}
			while (recvLen < bufLength) {

				readLen = bufReceived.read(buffer, recvLen, bufLength - recvLen);

				if (readLen <= 0) {
					return false;
				}
				recvLen += readLen;
			}

		} catch (SocketTimeoutException e) {
			CM_Application.Dump("Receive Socket Timeout: " + e);
			throw new CM_SocketTimeoutException(e);
		} catch (IOException e) {
			CM_Application.Dump("Receive: " + e);
			throw new CM_SocketException(e);
		}
		return true;
	}

	public void Close() {
		try {
			soc.close();
		} catch (IOException e) {
			CM_Application.Dump("Close: " + e);
		}
		return;
	}

}
