/*
 * Listener that APIApplication creates for each candidate port. It supplies a fresh APIResponder
 * for every client socket the base listener passes to CreateResponder.
 */
package CM.CMAPI;

import CM.Common.Network.ServerSide.CM_Listener;
import CM.Common.Network.ServerSide.CM_Responder;
import CM.Common.System.CM_Application;
import CM.Common.System.CM_ClientSocket;

class APIListener extends CM_Listener
{

	public APIListener(CM_Application application, int backlog, int port)
	{
		super(application, backlog, port);
	}

	protected CM_Responder CreateResponder(CM_Application application,
			CM_ClientSocket socket)
	{
		return new APIResponder(application, socket);
	}
}
