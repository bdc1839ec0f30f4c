/*
 * Per-connection responder whose FindHandler maps an incoming packet type to a service handler;
 * CMC_NotificationMessage is the only type it recognizes.
 */
package CM.CMAPI;

import CM.Common.Network.CM_PacketType;
import CM.Common.Network.ServerSide.CM_Responder;
import CM.Common.Network.ServerSide.CM_ServiceHandler;
import CM.Common.System.CM_Application;
import CM.Common.System.CM_ClientSocket;

class APIResponder extends CM_Responder
{

	public APIResponder(CM_Application application, CM_ClientSocket socket)
	{
		super(application, socket);
	}

	protected CM_ServiceHandler FindHandler(int packetType)
	{
		CM_ServiceHandler handler = null;
		
		switch (packetType)
		{
		case CM_PacketType.CMC_NotificationMessage:
			CM_Application.Dump("Received NotificationMessage request");
			// Each notification packet gets a new handler. Any other packet type falls through to
			// the default case and returns null.
			handler = new NotificationHandler();
			break;
		
		default:
		break;
		}
		
		return (handler);
	}
}
