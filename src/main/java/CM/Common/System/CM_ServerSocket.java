/*
 * Wraps a listening TCP socket. Listen binds to the port with the given backlog and must succeed
 * before Accept is called. Accept blocks until a client connects and returns that connection as a
 * CM_ClientSocket. Failures are logged through Dump and reported as false or null instead of being
 * thrown.
 */
package CM.Common.System;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class CM_ServerSocket {


	ServerSocket	server;


	public CM_ClientSocket Accept() {
		Socket s;
		CM_ClientSocket ccs = null;
		try {
			s = server.accept();	// wait for connection from client
			ccs = new CM_ClientSocket(s);
		} catch (IOException e) {
			CM_Application.Dump("Accept: " + e);
			return null;
		}
		return ccs;
	}

	public boolean Listen(int queueSize, int port) {
		try {
			server = new ServerSocket(port, queueSize); // bind to port,
														// queueSize client
														// connection
		} catch (IOException e) {
			CM_Application.Dump("Bind: " + e);
			return false;
		}
		return true;
	}

	public void Close() {
		try {
			server.close();
		} catch (IOException e) {
			CM_Application.Dump("Close: " + e);
		}
	}

}
