/*
 * Carries out a component's requests to the CM Helper, each over its own short-lived connection. A
 * request method builds a CM_Connection to the helper address held by APIApplication and throws
 * CM_Exception if Init returns false. It then sends one typed request packet, encoded for the
 * connection's destination version, checks the reply type and closes the connection in a finally
 * block. The component name given at construction goes into every request. SendReceiveMessage
 * sends through SendMessage and then waits through GetMessage, and PeekMessage shares the private
 * GetMessage variant.
 */
package CM.CMAPI;

import CM.CMAPI.Packets.AllowedDestinationsPacket;
import CM.CMAPI.Packets.AvailableMessageInfosPacket;
import CM.CMAPI.Packets.ClassPacket;
import CM.CMAPI.Packets.ComponentPacket;
import CM.CMAPI.Packets.DeleteMessagePacket;
import CM.CMAPI.Packets.GetMessagePacket;
import CM.CMAPI.Packets.MessageInfoPacket;
import CM.CMAPI.Packets.MessagePacket;
import CM.CMAPI.Packets.RegisterForUnsolicitedNotificationPacket;
import CM.CMAPI.Packets.RegisterInBasketPacket;
import CM.CMAPI.Packets.RegisteredInBasketsPacket;
import CM.Common.Network.CM_Connection;
import CM.Common.Network.CM_Packet;
import CM.Common.Network.CM_PacketType;
import CM.Common.System.CM_Application;

/**
 * The CM_Services class performs the services requested to the Common Message Helper.
 *
 */
public class CM_Services
{

  /**
   * Set once by the constructor; it is sent in every request packet, and in SendMessage it
   * overwrites the envelope's sender.
   */
  private String component;

  /**
   * Construct the CM_Service object for the running application.
   */
  public CM_Services( String name )
  {
    component = name;
  }

  /**
   * Request to the CM Helper to delete a message.
   */
  public void DeleteMessage( int id ) throws CM_Exception
  {
    // A new connection is opened for this single request, and the helper address is read from the
    // application-wide APIApplication object on each call.
    CM_Connection connection = new CM_Connection( APIApplication.GetAPIApplication().GetHelperAddress() );

    if ( !connection.Init() ) {
      throw new CM_Exception( "Unable to connect to the CM Helper." );
    }
    CM_Packet packetReq = new CM_Packet();
    DeleteMessagePacket dmp = new DeleteMessagePacket( component, id );

    packetReq.SetType( CM_PacketType.CMC_DeleteMessageRequest );

    // The payload is encoded for the version reported by the connection, which is read only after
    // Init has succeeded.
    packetReq.SetData( dmp, connection.GetDestinationVersion() );
    CM_Packet packetResp = null;

    // The connection is closed whether SendReceive returns or throws, and the reply is checked
    // only after the close.
    try {
      packetResp = connection.SendReceive( packetReq );
    } finally {
      connection.CloseConnection();
    }

    // 0 is the acknowledge packet type
    if ( packetResp == null || packetResp.GetType() != CM_PacketType.CMC_OK ) {
      // No reply and any reply other than CMC_OK both end here as the same failure.
      throw new CM_Exception( "DeleteMessageRequest failed" );
    }
  }

  /**
   * Succeeds only on a CMC_GetAllowedDestinationsResponse that decodes into the
   * AllowedDestinationsPacket, which is acknowledged before the connection closes; a wrong reply
   * type and a decode failure throw different messages.
   */
  public CM_AllowedDestination[] GetAllowedDestinations() throws CM_Exception
  {
    CM_Connection connection = new CM_Connection( APIApplication.GetAPIApplication().GetHelperAddress() );

    if ( !connection.Init() ) {
      throw new CM_Exception( "Unable to connect to the CM Helper." );
    }
    CM_Packet packetReq = new CM_Packet();
    ComponentPacket cp = new ComponentPacket( component );

    packetReq.SetType( CM_PacketType.CMC_GetAllowedDestinationsRequest );
    packetReq.SetData( cp, connection.GetDestinationVersion() );

    // Created before the exchange so the decoded reply outlives the try block and can be returned
    // after the connection is closed.
    AllowedDestinationsPacket adp = new AllowedDestinationsPacket();

    try {
      CM_Packet packetResp = connection.SendReceive( packetReq );

      if ( packetResp != null && packetResp.GetType() == CM_PacketType.CMC_GetAllowedDestinationsResponse ) {
        if ( packetResp.GetData( adp ) ) {
          connection.SendAck();
        } else {
          throw new CM_Exception( "Allowed Destinations decode error" );
        }
      } else {
        throw new CM_Exception( "GetAllowedDestinations request failed" );
      }
    } finally {
      connection.CloseConnection();
    }

    return adp.GetAllowedDestinations();
  }

  /**
   * Follows the GetAllowedDestinations pattern with its own request and reply types; the infos
   * come back as CM_Message objects decoded from the AvailableMessageInfosPacket.
   */
  public CM_Message[] GetAvailableMessageInfos() throws CM_Exception
  {
    CM_Connection connection = new CM_Connection( APIApplication.GetAPIApplication().GetHelperAddress() );

    if ( !connection.Init() ) {
      throw new CM_Exception( "Unable to connect to the CM Helper." );
    }
    CM_Packet packetReq = new CM_Packet();
    ComponentPacket cp = new ComponentPacket( component );

    packetReq.SetType( CM_PacketType.CMC_GetAvailableMessageInfosRequest );
    packetReq.SetData( cp, connection.GetDestinationVersion() );

    AvailableMessageInfosPacket amip = new AvailableMessageInfosPacket();

    try {
      CM_Packet packetResp = connection.SendReceive( packetReq );

      if ( packetResp != null && packetResp.GetType() == CM_PacketType.CMC_GetAvailableMessageInfosResponse ) {
        if ( packetResp.GetData( amip ) ) {
          connection.SendAck();
        } else {
          connection.CloseConnection();
          throw new CM_Exception( "Available Message Infos decode error" );
        }
      } else {
        connection.CloseConnection();
        throw new CM_Exception( "GetAvailableMessageInfos request failed" );
      }
    } finally {
      connection.CloseConnection();
    }

    return amip.GetAvailableMessageInfos();
  }

  /**
   * Blocking fetch. The private variant returns null when the helper answers CMC_Timeout, and that
   * null becomes CM_TimeoutException here, so this method either returns a message or throws.
   */
  public CM_Message GetMessage( CM_Filter filter, int timeout ) throws CM_Exception, CM_TimeoutException
  {
    CM_Message message = GetMessage( filter, timeout, true );

    if ( message == null ) {
      throw new CM_TimeoutException( "GetMessageRequest timeout expired." );
    }
    return message;
  }

  /**
   * The get flag chooses between CMC_GetMessageRequest64 and CMC_PeekMessageRequest64. There are
   * three outcomes: a decodable CMC_Message is acknowledged and returned, a CMC_Timeout reply
   * returns null, and anything else, including no reply, throws CM_Exception.
   */
  private CM_Message GetMessage( CM_Filter filter, int timeout, boolean get ) throws CM_Exception, CM_TimeoutException
  {
    CM_Connection connection = new CM_Connection( APIApplication.GetAPIApplication().GetHelperAddress() );

    if ( !connection.Init() ) {
      throw new CM_Exception( "Unable to connect to the CM Helper." );
    }
    CM_Packet packetReq = new CM_Packet();
    GetMessagePacket gmp = new GetMessagePacket( component, filter, timeout );

    if ( get ) {
      packetReq.SetType( CM_PacketType.CMC_GetMessageRequest64 );
    } else {
      packetReq.SetType( CM_PacketType.CMC_PeekMessageRequest64 );
    }

    packetReq.SetData( gmp, connection.GetDestinationVersion() );

    CM_Message message = null;

    try {
      CM_Packet packetResp = connection.SendReceive( packetReq );

      // Trace: a CMC_Timeout reply passes this outer test but fails the inner one, so nothing is
      // thrown and message stays null.
      if ( packetResp == null || packetResp.GetType() != CM_PacketType.CMC_Message ) {

      //not message type packet ->e.g. ack packet
        if ( packetResp == null || packetResp.GetType() != CM_PacketType.CMC_Timeout ) {
          if ( get ) {
            throw new CM_Exception( "GetMessageRequest failed" );
          } else {
            throw new CM_Exception( "PeekMessageRequest failed" );
          }
        }
      } else {
        MessagePacket mp = new MessagePacket();

        if ( packetResp.GetData( mp ) ) {
          message = mp.GetMessage();
          connection.SendAck();
        } else {
          // A reply of the right type that fails to decode is answered with a CMC_Error nack
          // instead of an ack, and then the call throws.
          connection.SendNack( CM_PacketType.CMC_Error );

          if ( get ) {
            throw new CM_Exception( "GetMessageRequest failed" );
          } else {
            throw new CM_Exception( "PeekMessageRequest failed" );
          }
        }
      }
    } finally {
      connection.CloseConnection();
    }
    return message;
  }

  /**
   * Follows the GetAllowedDestinations pattern, except that the request type is passed to the
   * CM_Packet constructor instead of through SetType.
   */
  public CM_RegisteredInBasket[] GetRegisteredInBaskets() throws CM_Exception
  {
    CM_Connection connection = new CM_Connection( APIApplication.GetAPIApplication().GetHelperAddress() );

    if ( !connection.Init() ) {
      throw new CM_Exception( "Unable to connect to the CM Helper." );
    }
    CM_Packet packetReq = new CM_Packet( CM_PacketType.CMC_GetRegisteredInBasketsRequest );
    packetReq.SetData( new ComponentPacket( component ), connection.GetDestinationVersion() );

    RegisteredInBasketsPacket ribp = new RegisteredInBasketsPacket();

    try {
      CM_Packet packetResp = connection.SendReceive( packetReq );

      if ( packetResp != null &&
            packetResp.GetType() == CM_PacketType.CMC_GetRegisteredInBasketsResponse ) {

        if ( packetResp.GetData( ribp ) ) {
          connection.SendAck();
        } else {
          throw new CM_Exception( "Registered In Baskets decode error" );
        }
      } else {
        throw new CM_Exception( "GetRegisteredInBaskets request failed" );
      }
    } finally {
      connection.CloseConnection();
    }

    return ribp.GetRegisteredInBaskets();
  }

  /**
   * Passes timeout 0. Unlike the public GetMessage, it hands back the private method's null on
   * CMC_Timeout rather than throwing, so callers must check for null.
   */
  public CM_Message PeekMessage( CM_Filter filter ) throws CM_Exception
  {
    return GetMessage( filter, 0, false );
  }

  /**
   * The request carries this application's port from APIApplication along with the component and
   * class. The callback is stored locally only after the helper answers CMC_OK, so a failed
   * registration leaves no callback behind.
   */
  public void RegisterForUnsolicitedNotification( String messageClass, CM_INotification notification ) throws CM_Exception
  {
    CM_Connection connection = new CM_Connection( APIApplication.GetAPIApplication().GetHelperAddress() );

    if ( !connection.Init() ) {
      throw new CM_Exception( "Unable to connect to the CM Helper." );
    }
    CM_Packet packetReq = new CM_Packet();
    RegisterForUnsolicitedNotificationPacket rfunp =
            new RegisterForUnsolicitedNotificationPacket( component, messageClass, APIApplication.GetAPIApplication().GetPort() );

    packetReq.SetType( CM_PacketType.CMC_RegisterForUnsolicitedNotificationRequest );
    packetReq.SetData( rfunp, connection.GetDestinationVersion() );

    try {
      CM_Packet packetResp = connection.SendReceive( packetReq );

      if ( ( packetResp == null ) || ( packetResp.GetType() != CM_PacketType.CMC_OK ) ) {
        throw new CM_Exception( "Register/Unregister request failed" );
      }

      //register user service i.e. call back function
      APIApplication.GetAPIApplication().AddNotification( component, messageClass, notification );
    } finally {
      connection.CloseConnection();
    }
  }

  /**
   * Registers this component's message class under the named basket; only a CMC_OK reply counts as
   * success.
   */
  public void RegisterInBasket( String basketName, String messageClass ) throws CM_Exception
  {
    CM_Connection connection = new CM_Connection( APIApplication.GetAPIApplication().GetHelperAddress() );

    if ( !connection.Init() ) {
      throw new CM_Exception( "Unable to connect to the CM Helper." );
    }
    CM_Packet packetReq = new CM_Packet();
    RegisterInBasketPacket ribp = new RegisterInBasketPacket( component, messageClass, basketName );

    packetReq.SetType( CM_PacketType.CMC_RegisterInBasketRequest );
    packetReq.SetData( ribp, connection.GetDestinationVersion() );

    try {
      CM_Packet packetResp = connection.SendReceive( packetReq );
      connection.CloseConnection();

      if ( ( packetResp == null ) || ( packetResp.GetType() != CM_PacketType.CMC_OK ) ) {
        throw new CM_Exception( "Register/Unregister request failed" );
      }
    } finally {
      connection.CloseConnection();
    }
  }

  /**
   * Shared by both unregister calls: reqType picks the operation and the second argument fills the
   * ClassPacket's class field. Unlike the register calls, this one sends an ack back after the
   * CMC_OK reply.
   */
  private void Unregister( int reqType, String messageClass ) throws CM_Exception
  {
    CM_Connection connection = new CM_Connection( APIApplication.GetAPIApplication().GetHelperAddress() );

    if ( !connection.Init() ) {
      throw new CM_Exception( "Unable to connect to the CM Helper." );
    }
    CM_Packet packetReq = new CM_Packet();
    ClassPacket cp = new ClassPacket( component, messageClass );

    packetReq.SetType( reqType );
    packetReq.SetData( cp, connection.GetDestinationVersion() );

    try {
      CM_Packet packetResp = connection.SendReceive( packetReq );

      if ( packetResp == null || packetResp.GetType() != CM_PacketType.CMC_OK ) {
        throw new CM_Exception( "Register/Unregister request failed" );
      }

      connection.SendAck();
    } finally {
      connection.CloseConnection();
    }
  }

  /**
   * Wraps the file as the only attachment of a new message whose class is taken from the file,
   * then sends it through SendMessage, which also sets the sender.
   */
  public void SendFile( CM_Envelope envelope, CM_File file ) throws CM_Exception, CM_TimeoutException
  {
    CM_File files[] = new CM_File[1];

    files[0] = file;

    CM_Message message = new CM_Message();
    message.SetEnvelope( envelope );
    message.SetAttachments( files );
    message.SetClass( file.GetClass() );

    SendMessage( message );
  }

  /**
   * On success, the caller's message object is updated in place with the unique and transaction
   * IDs decoded from the helper's reply, which SendReceiveMessage reads back afterwards.
   */
  public void SendMessage( CM_Message message ) throws CM_Exception, CM_TimeoutException
  {
    // The sender is always overwritten with this component's name, whatever the caller put in the
    // envelope.
    message.GetEnvelope().SetSender( component );

    CM_Connection connection = new CM_Connection( APIApplication.GetAPIApplication().GetHelperAddress() );

    if ( !connection.Init() ) {
      throw new CM_Exception( "Unable to connect to the CM Helper." );
    }
    CM_Packet packetReq = new CM_Packet();
    MessagePacket mp = new MessagePacket( message );

    packetReq.SetType( CM_PacketType.CMC_SendMessageRequest );
    packetReq.SetData( mp, connection.GetDestinationVersion() );

    try {
      CM_Packet packetResp = connection.SendReceive( packetReq );

      if ( ( packetResp == null ) ||
            ( packetResp.GetType() != CM_PacketType.CMC_MessageInfo &&
               packetResp.GetType() != CM_PacketType.CMC_DiskResourcesUnavailableError ) ) {
        throw new CM_Exception( "Response to SendMessage not received" );
      }

      // CMC_DiskResourcesUnavailableError passes the first check so that it can be reported with
      // its own message.
      if ( packetResp.GetType() == CM_PacketType.CMC_DiskResourcesUnavailableError ) {
        throw new CM_Exception( "Not enough space on server" );
      }

      MessageInfoPacket mip = new MessageInfoPacket();

      if ( packetResp.GetData( mip ) ) {
        message.SetUniqueID( mip.GetUniqueID() );
        message.SetTransactionID( mip.GetTransactionID() );
      } else {
        throw new CM_Exception( "Message Info decode error" );
      }

      // The ack is sent only after both IDs have been decoded and copied; any earlier failure
      // throws and skips it.
      connection.SendAck();
    } finally {
      connection.CloseConnection();
    }
    CM_Application.Dump( "SendMessage: unique id = " + message.GetUniqueID() );
    CM_Application.Dump( "SendMessage: transaction id = " + message.GetTransactionID() );
  }

  /**
   * Requires exactly one receiver, because that receiver becomes the sender the reply filter
   * matches.
   */
  public CM_Message SendReceiveMessage( CM_Message message ) throws CM_Exception, CM_TimeoutException
  {
    CM_Envelope envelope = message.GetEnvelope();
    String[] receivers = envelope.GetReceivers();

    if ( receivers.length == 0 ) {
      throw new CM_Exception( "SendReceiveMessage: no receiver" );
    } else if ( receivers.length > 1 ) {
      throw new CM_Exception( "SendReceiveMessage: too many receivers" );
    }

    // Marks the message as a two-way request before sending; SendMessage then fills in the
    // transaction ID used by the filter below.
    envelope.SetTransferMode( CME_TransferMode.CMC_TwoWay );
    message.SetType( CME_MessageType.CMC_RequestMessage );

    SendMessage( message );

    // wait for the reply matching the sent transaction
    CM_Filter filter = new CM_Filter();
    filter.SetSender( receivers[0] );
    filter.SetType( CME_MessageType.CMC_ResponseMessage );
    filter.SetTransactionID( message.GetTransactionID() );

    // Example: an envelope timeout of 0 or -5 is passed on as -1, while a positive value such as
    // 30 is passed unchanged. A timed-out wait surfaces as CM_TimeoutException from the public
    // GetMessage.
    int timeout = message.GetEnvelope().GetTimeout();

    if ( timeout <= 0 ) {
      timeout = -1;
    }

    return GetMessage( filter, timeout );
  }

  /**
   * The local callback is removed only after the helper accepts the unregister; if Unregister
   * throws, the callback stays registered.
   */
  public void UnregisterForUnsolicitedNotification( String messageClass ) throws CM_Exception
  {
    Unregister( CM_PacketType.CMC_UnregisterForUnsolicitedNotificationRequest, messageClass );

    //remove user service i.e. callback function
    APIApplication.GetAPIApplication().RemoveNotification( component, messageClass );
  }

  /**
   * The basket name travels in the class field of the ClassPacket built by Unregister.
   */
  public void UnregisterInBasket( String basketName ) throws CM_Exception
  {
    Unregister( CM_PacketType.CMC_UnregisterInBasketRequest, basketName );
  }

}
