package CM.Common.Network.ServerSide;

import CM.Common.Network.CM_Connection;
import CM.Common.Network.CM_Packet;

/**
 * Base handler class for Server-side TCP/IP connection requests.
 * 
 */
public abstract class CM_ServiceHandler {
	public abstract void Execute(CM_Connection connection, CM_Packet packet);
}
