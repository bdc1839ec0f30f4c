package CM.Common.Network.ServerSide;

import CM.CMAPI.CM_Exception;
import CM.Common.Network.CM_Connection;
import CM.Common.Network.CM_Packet;
import CM.Common.Network.CM_PacketType;
import CM.Common.System.CM_Application;
import CM.Common.System.CM_ClientSocket;
import CM.Common.System.CM_Thread;

/**
 * Base responder class for Server-side TCP/IP connections.
 * 
 */
public abstract class CM_Responder extends CM_Thread {
	private CM_Connection myConnection;

	/**
	 * Constructs a new Responder object associated with the instance of an
	 * application (a Listener or derived) and an instance of a CM_ClientSocket
	 * created for an incoming connection. The Run method launches the response
	 * handling routine. The Responder class is derived from the CM_Thread class.
	 * 
	 * @param application
	 *            The application instance associated with the Listener which
	 *            generated the Responder thread.
	 * @param theSocket
	 *            The CM_ClientSocket instance associated with the CM_Responder.
	 */
	public CM_Responder(CM_Application application, CM_ClientSocket theSocket) {
		super(application);
		myConnection = new CM_Connection(theSocket);

	}

	/**
	 * Returns zero in case everything is all right, or an error Id if there
	 * were some problems on the server side.
	 */
	protected int GetGreetings() {
		return CM_PacketType.CMC_OK;
	}

	/**
	 * A factory method used by the Run method to find the Handler object to
	 * associate with a received request. If this method returns null then an
	 * Unknown Request is sent to initiator of CM_Connection
	 */
	protected abstract CM_ServiceHandler FindHandler(int packetType);

	/*
	 * Overrides the Run method defined in the CM_Thread base class. The method gets
	 * a request packet from the client, finds the corresponding handler by using
	 * FindHandler method and executes the handler.
	 */
	@Override
	public void Run() {
		CM_Packet requestPacket = null;
		CM_ServiceHandler requestHandler;

		int result = GetGreetings();
		if (result == CM_PacketType.CMC_OK)
			myConnection.SendAck();
		else
			myConnection.SendNack(result);

		try {
			requestPacket = myConnection.Receive();
			if (requestPacket == null) {
				CM_Application.Dump("Responder: coudn't get request");
				return;
			}
		} catch (CM_Exception e) {
			CM_Application.Dump("Responder: coudn't get request");
			return;
		}

		// Handle the request through a handler for the request type
		requestHandler = FindHandler(requestPacket.GetType());

		if (requestHandler == null) {
			CM_Application.Dump("Responder: unknown request");
			myConnection.SendNack(CM_PacketType.CMC_UnknownRequest);
			return;
		}

		requestHandler.Execute(myConnection, requestPacket);
	}

}
