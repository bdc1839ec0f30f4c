package CM.Common.Network.ServerSide;

import CM.Common.System.CM_Application;
import CM.Common.System.CM_ClientSocket;
import CM.Common.System.CM_ServerSocket;
import CM.Common.System.CM_Thread;

/**
 * This is an abstract class that is to be derived from for each server-side
 * application using CM's framework. It provides basic functionality for binding
 * TCP/IP port and accepting incoming connections. Every inbound connection is
 * handled by an instance of a class derived from CM_Responder.
 * 
 */
public abstract class CM_Listener extends CM_Thread {
	/**
	 * The maximum number of incoming TCP/IP connections that are allowed to be
	 * pending.
	 */
	private int maxPendingConnections;
	/** The inbound port number the service CM_Listener is listening to. */
	private int port;
	/**
	 * The instance of CM_ServerSocket associated with the CM_Listener
	 * instance.
	 */
	private CM_ServerSocket theSocket;
	boolean setupPerformed = false;
	boolean setupResult = false;

	/**
	 * Constructs a new Listener object. The inbound port is bound later by Setup.
	 * 
	 * @param application
	 *            The application instance to be associated with the object being
	 *            constructed.
	 * @param maxConnections
	 *            The maximum number of incoming TCP/IP connections that are allowed
	 *            to be pending.
	 * @param thePort
	 *            The inbound port number the service CM_Listener is listening to.
	 */
	public CM_Listener(CM_Application application, int maxConnections, int thePort) {
		super(application);

		maxPendingConnections = maxConnections;
		port = thePort;
		theSocket = new CM_ServerSocket();

	}

	public void CM_Listener() {
	}

	/**
	 * A factory method used by the listener to obtain the Responder object
	 * instance to be associated with a newly established TCP/IP connection.
	 */
	protected abstract CM_Responder CreateResponder(CM_Application application, CM_ClientSocket theSocket);

	/**
	 * Retrieves the status of the performed Listen operation. In case no Listen
	 * had been performed, the method performs corresponding operation (binds the
	 * inbound port).
	 * 
	 * @return true if the necessary setup steps have been completed.
	 */
	public boolean Setup() {
		if (setupPerformed == false) {

			setupPerformed = true;
			CM_Application.Dump("Listener: binding TCP/IP port...");
			setupResult = theSocket.Listen(maxPendingConnections, port);

			if (setupResult == false)
				CM_Application.Dump("Listener: TCP/IP port bind failed");
		}

		return (setupResult);
	}

	@Override
	public void Run() {
		if (Setup() == false) {
			return;
		}

		while (true) {
			CM_Application.Dump("Listener: Accepting...");
			CM_ClientSocket newSocket = theSocket.Accept();
			CM_Application.Dump("Listener: Accepted");

			if (newSocket != null) {
				// We have an accepted connection
				this.OnAccept(newSocket);
			} else {
				// We have a failed accept
				CM_Application.Dump("Listener: Accept failed");
				theSocket.Close();
				break;
			}
		}
	}

	/**
	 * Is called internally when an established TCP/IP connection is obtained. The
	 * method creates an instance of a Responder-class object using the
	 * CreateResponder factory method and starts it.
	 * 
	 * @param accSocket
	 *            The CM_ClientSocket for the newly accepted connection.
	 */
	void OnAccept(CM_ClientSocket accSocket) {
		CM_Application.Dump("Listener::OnAccept");

		int executed = 0;

		// Create receive thread object
		CM_Responder resp = CreateResponder(GetApplication(), accSocket);

		// Execute the created receive thread object

		if (resp != null) {
			if (resp.Start() == true) {
				// Responder execute successful
				executed = 1;
			}
		}

		if (executed == 0) {
			CM_Application.Dump("Listener: Responder creation failed");
			accSocket.Close();
			return;
		}

		// No need to "Join" on this thread
		CM_Application.Dump("New Responder Thread started");

		return;

	}
}
