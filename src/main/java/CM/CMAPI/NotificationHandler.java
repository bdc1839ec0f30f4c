/*
 * Server-side handler for an incoming notification. It decodes the NotificationPacket and answers
 * with an ack, or with a CMC_Error nack if decoding fails. It then looks up the callback stored in
 * APIApplication for the notification's component and class. The callback receives only the
 * message's unique ID.
 */
package CM.CMAPI;

import CM.CMAPI.Packets.NotificationPacket;
import CM.Common.Network.CM_Connection;
import CM.Common.Network.CM_Packet;
import CM.Common.Network.CM_PacketType;
import CM.Common.Network.ServerSide.CM_ServiceHandler;
import CM.Common.System.CM_Application;

/**
 * NotificationHandler implements the service executed by the server in order to dispatch an arrived notification.
 */
class NotificationHandler extends CM_ServiceHandler
{
  public NotificationHandler()
  {
  }

  public void Execute( CM_Connection connection, CM_Packet packet )
  {
    NotificationPacket np = new NotificationPacket();

    // The ack is sent before the callback lookup, so the sender is acknowledged even when no
    // callback is found.
    if ( packet.GetData( np ) ) {
      connection.SendAck();
    } else {
      CM_Application.Dump( "NotificationPacket decode error" );
      connection.SendNack( CM_PacketType.CMC_Error );

      return;
    }

    CM_Application.Dump( "NotificationHandler.Execute: component = " + np.GetComponent() );
    CM_Application.Dump( "NotificationHandler.Execute: Message class = " + np.GetMessageClass() );
    CM_Application.Dump( "NotificationHandler.Execute: unique id = " + np.GetUniqueID() );

    CM_INotification notification = APIApplication.GetAPIApplication().GetNotification( np.GetComponent(), np.GetMessageClass() );

    // fall back to the callback registered for all classes
    if ( notification == null ) {
      // The second lookup uses the same component with an empty class.
      notification = APIApplication.GetAPIApplication().GetNotification( np.GetComponent(), "" );
    }

    // When no callback exists under either key, the notification is logged and dropped.
    if ( notification == null ) {
      CM_Application.Dump( "NotificationHandler.Execute: callback not found!" );
      return;
    }

    notification.NewMessageAvailable( np.GetUniqueID() );
  }
}
