/*
 * Stand-in for the CM Helper, the message server of the larger system, which is not to be had
 * here. It is built on the library's own server and packet classes, keeps a real store of
 * messages in memory, waits for them and calls registered components back. It listens on the
 * Helper port that CMClient.conf gives (BasePort + 3, 9003 by default), on every interface, and
 * calls components back on this machine.
 *
 * Start it after the library is built (mvn -q package):
 *   java -cp target/classes stubs/CMHelper.java [--max-messages N] [--routes FILE]
 * --max-messages: answer -8 to a send once N messages are stored (no limit by default)
 * --routes: the allowed destinations, one route a line: sender message-class destination
 */

import CM.CMAPI.CM_AllowedDestination;
import CM.CMAPI.CM_Exception;
import CM.CMAPI.CM_Filter;
import CM.CMAPI.CM_Message;
import CM.CMAPI.CM_RegisteredInBasket;
import CM.CMAPI.Packets.AvailableMessageInfosPacket;
import CM.CMAPI.Packets.ClassPacket;
import CM.CMAPI.Packets.DeleteMessagePacket;
import CM.CMAPI.Packets.GetMessagePacket;
import CM.CMAPI.Packets.MessageInfoPacket;
import CM.CMAPI.Packets.MessagePacket;
import CM.CMAPI.Packets.NotificationPacket;
import CM.CMAPI.Packets.RegisterForUnsolicitedNotificationPacket;
import CM.CMAPI.Packets.RegisterInBasketPacket;
import CM.CMAPI.Packets.RegisteredInBasketsPacket;
import CM.Common.Network.CM_ClientConfiguration;
import CM.Common.Network.CM_Connection;
import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_Packet;
import CM.Common.Network.CM_PacketData;
import CM.Common.Network.CM_PacketType;
import CM.Common.Network.ServerSide.CM_Listener;
import CM.Common.Network.ServerSide.CM_Responder;
import CM.Common.Network.ServerSide.CM_ServiceHandler;
import CM.Common.System.CM_Application;
import CM.Common.System.CM_ClientSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CMHelper extends CM_Application implements CM_PacketType
{
	/** A stored message and the component whose store holds it. */
	record Stored( String component, CM_Message message ) {}

	private final LinkedList<Stored> store = new LinkedList<>();
	private final Map<String, Integer> notifications = new LinkedHashMap<>();	// "component/class" -> port
	private final Map<String, String> inBaskets = new LinkedHashMap<>();	// "component/basket" -> file class
	private final int maxMessages;
	private final String routesFile;
	private int lastUniqueID = 0;
	private int lastTransactionID = 0;
	private CM_Listener listener;

	/** The requests served; CM_Responder answers any other type with -4. */
	private static final Set<Integer> REQUESTS = Set.of( CMC_SendMessageRequest, CMC_GetMessageRequest64, CMC_PeekMessageRequest64,
			CMC_DeleteMessageRequest, CMC_GetAvailableMessageInfosRequest, CMC_RegisterForUnsolicitedNotificationRequest,
			CMC_UnregisterForUnsolicitedNotificationRequest, CMC_RegisterInBasketRequest, CMC_UnregisterInBasketRequest,
			CMC_GetRegisteredInBasketsRequest, CMC_GetAllowedDestinationsRequest );

	public CMHelper( int maxMessages, String routesFile )
	{
		super( "CMHelper" );
		this.maxMessages = maxMessages;
		this.routesFile = routesFile;
	}

	public static void main( String[] args )
	{
		int maxMessages = Integer.MAX_VALUE;
		String routesFile = null;

		for ( int i = 0; i + 1 < args.length; i += 2 ) {
			if ( args[i].equals( "--max-messages" ) ) {
				maxMessages = Integer.parseInt( args[i + 1] );
			} else if ( args[i].equals( "--routes" ) ) {
				routesFile = args[i + 1];
			}
		}
		CM_Application.SetDebugEnabled( true );
		new CMHelper( maxMessages, routesFile ).Run();
		System.err.println( "CM Helper stand-in: the Helper port could not be bound or accept failed" );
		System.exit( 1 );
	}

	protected boolean Setup()
	{
		int port = new CM_ClientConfiguration().GetHelperAddress().GetCommonPort();

		listener = new CM_Listener( this, 50, port ) {
			protected CM_Responder CreateResponder( CM_Application application, CM_ClientSocket socket )
			{
				return new CM_Responder( application, socket ) {
					protected CM_ServiceHandler FindHandler( int type )
					{
						return REQUESTS.contains( type ) ? new Handler() : null;
					}
				};
			}
		};
		Dump( "CM Helper stand-in on port " + port );
		return listener.Setup();
	}

	protected void DoApplication()
	{
		listener.Run();
	}

	/** Answers one request, by its type; the codes are those of CM_PacketType. */
	class Handler extends CM_ServiceHandler
	{
		public void Execute( CM_Connection connection, CM_Packet request )
		{
			try {
				switch ( request.GetType() ) {
					case CMC_SendMessageRequest: SendMessage( connection, request ); break;
					case CMC_GetMessageRequest64: GetMessage( connection, request, true ); break;
					case CMC_PeekMessageRequest64: GetMessage( connection, request, false ); break;
					case CMC_DeleteMessageRequest: DeleteMessage( connection, request ); break;
					case CMC_GetAvailableMessageInfosRequest: AvailableMessageInfos( connection, request ); break;
					case CMC_RegisterForUnsolicitedNotificationRequest:
						RegisterForUnsolicitedNotificationPacket rfunp = new RegisterForUnsolicitedNotificationPacket();
						Register( connection, request.GetData( rfunp ), notifications, rfunp.GetComponent() + "/" + rfunp.GetMessageClass(), rfunp.GetPort() );
						break;
					case CMC_UnregisterForUnsolicitedNotificationRequest: Unregister( connection, request, notifications ); break;
					case CMC_RegisterInBasketRequest:
						RegisterInBasketPacket ribp = new RegisterInBasketPacket();
						Register( connection, request.GetData( ribp ), inBaskets, ribp.GetComponent() + "/" + ribp.GetInBasket(), ribp.GetFileClass() );
						break;
					case CMC_UnregisterInBasketRequest: Unregister( connection, request, inBaskets ); break;
					case CMC_GetRegisteredInBasketsRequest: RegisteredInBaskets( connection, request ); break;
					case CMC_GetAllowedDestinationsRequest: AllowedDestinations( connection, request ); break;
				}
			} catch ( CM_Exception | IOException e ) {
				Dump( "CM Helper stand-in: request " + request.GetType() + " failed: " + e );
			} finally {
				connection.CloseConnection();
			}
		}
	}

	/** Sends the reply, then reads the client's answer. */
	private CM_Packet Reply( CM_Connection connection, int type, CM_PacketData data ) throws CM_Exception
	{
		CM_Packet reply = new CM_Packet( type );

		if ( !reply.SetData( data, connection.GetDestinationVersion() ) ) {
			throw new CM_Exception( "reply " + type + " could not be encoded" );
		}
		return connection.SendReceive( reply );
	}

	private void SendMessage( CM_Connection connection, CM_Packet request ) throws CM_Exception
	{
		MessagePacket mp = new MessagePacket();

		if ( !request.GetData( mp ) ) {
			connection.SendNack( CMC_Error );
			return;
		}
		CM_Message message = mp.GetMessage();
		String[] receivers = message.GetEnvelope().GetReceivers();

		synchronized ( store ) {
			if ( store.size() + receivers.length > maxMessages ) {
				connection.SendNack( CMC_DiskResourcesUnavailableError );
				return;
			}
			message.SetUniqueID( ++lastUniqueID );
			if ( message.GetTransactionID() == 0 ) {
				message.SetTransactionID( ++lastTransactionID );
			}
			for ( String receiver : receivers ) {
				store.add( new Stored( receiver, new CM_Message( message ) ) );
			}
			store.notifyAll();
		}
		Reply( connection, CMC_MessageInfo, new MessageInfoPacket( (int) message.GetUniqueID(), message.GetTransactionID() ) );

		for ( String receiver : receivers ) {
			Notify( receiver, message );
		}
	}

	/** Calls the receiver back on the port it registered for the message's class, or for "". */
	private void Notify( String receiver, CM_Message message )
	{
		Integer port;

		synchronized ( notifications ) {
			port = notifications.get( receiver + "/" + message.GetClass() );
			if ( port == null ) {
				port = notifications.get( receiver + "/" );
			}
		}
		if ( port == null ) {
			return;
		}
		NotificationPacket np = new NotificationPacket();
		np.SetComponent( receiver );
		np.SetMessageClass( message.GetClass() );
		np.SetUniqueID( (int) message.GetUniqueID() );

		try {
			CM_Connection callback = new CM_Connection( InetAddress.getLoopbackAddress().getHostAddress(), port, 5000 );

			try {
				CM_Packet answer = Reply( callback, CMC_NotificationMessage, np );

				if ( answer == null || answer.GetType() != CMC_OK ) {
					Dump( "CM Helper stand-in: call-back to " + receiver + " not acknowledged" );
				}
			} finally {
				callback.CloseConnection();
			}
		} catch ( CM_Exception e ) {
			Dump( "CM Helper stand-in: call-back to " + receiver + " on port " + port + " failed: " + e );
		}
	}

	private static boolean Matches( CM_Filter filter, Stored stored )
	{
		CM_Message message = stored.message();

		return ( filter.GetSender().isEmpty() || filter.GetSender().equals( message.GetEnvelope().GetSender() ) )
				&& ( filter.GetReceiver().isEmpty() || filter.GetReceiver().equals( stored.component() ) )
				&& ( filter.GetClass().isEmpty() || filter.GetClass().equals( message.GetClass() ) )
				&& ( filter.GetUniqueID() == 0 || filter.GetUniqueID() == message.GetUniqueID() )
				&& ( filter.GetType() == -1 || filter.GetType() == message.GetType() )
				&& ( filter.GetTransactionID() == 0 || filter.GetTransactionID() == message.GetTransactionID() );
	}

	/** The first stored message of the component that matches the filter, or null. */
	private Stored Find( String component, CM_Filter filter )
	{
		for ( Stored stored : store ) {
			if ( stored.component().equals( component ) && Matches( filter, stored ) ) {
				return stored;
			}
		}
		return null;
	}

	/**
	 * Waits up to the timeout in milliseconds (below 0 without limit, 0 not at all) for a matching
	 * message. A get takes it out at once and puts it back unless the client acknowledges it.
	 */
	private void GetMessage( CM_Connection connection, CM_Packet request, boolean get ) throws CM_Exception
	{
		GetMessagePacket gmp = new GetMessagePacket();

		if ( !request.GetData( gmp ) ) {
			connection.SendNack( CMC_Error );
			return;
		}
		long deadline = System.currentTimeMillis() + gmp.GetTimeout();
		Stored found;

		synchronized ( store ) {
			while ( ( found = Find( gmp.GetComponent(), gmp.GetFilter() ) ) == null ) {
				long wait = gmp.GetTimeout() < 0 ? 0 : deadline - System.currentTimeMillis();

				if ( gmp.GetTimeout() >= 0 && wait <= 0 ) {
					break;
				}
				try {
					store.wait( wait );
				} catch ( InterruptedException e ) {
					break;
				}
			}
			if ( found != null && get ) {
				store.remove( found );
			}
		}
		if ( found == null ) {
			connection.SendNack( CMC_Timeout );
			return;
		}
		CM_Packet answer = null;

		try {
			answer = Reply( connection, CMC_Message, new MessagePacket( found.message() ) );
		} finally {
			if ( get && ( answer == null || answer.GetType() != CMC_OK ) ) {
				synchronized ( store ) {
					store.addFirst( found );
					store.notifyAll();
				}
			}
		}
	}

	private void DeleteMessage( CM_Connection connection, CM_Packet request )
	{
		DeleteMessagePacket dmp = new DeleteMessagePacket();
		boolean removed = false;

		if ( request.GetData( dmp ) ) {
			synchronized ( store ) {
				removed = store.removeIf( s -> s.component().equals( dmp.GetComponent() ) && s.message().GetUniqueID() == dmp.GetUniqueID() );
			}
		}
		Answer( connection, removed, false );
	}

	/** Acknowledges, and reads the client's ack where it sends one; -2 when nothing was found. */
	private void Answer( CM_Connection connection, boolean done, boolean readAck )
	{
		if ( !done ) {
			connection.SendNack( CMC_IllegalArgument );
		} else if ( connection.SendAck() && readAck ) {
			try {
				connection.Receive();
			} catch ( CM_Exception e ) {
				Dump( "CM Helper stand-in: no ack: " + e );
			}
		}
	}

	private void AvailableMessageInfos( CM_Connection connection, CM_Packet request ) throws CM_Exception
	{
		ComponentData cd = new ComponentData();

		if ( !request.GetData( cd ) ) {
			connection.SendNack( CMC_Error );
			return;
		}
		AvailableMessageInfosPacket amip = new AvailableMessageInfosPacket();

		synchronized ( store ) {
			amip.SetAvailableMessageInfos( store.stream().filter( s -> s.component().equals( cd.component ) ).map( Stored::message ).toArray( CM_Message[]::new ) );
		}
		Reply( connection, CMC_GetAvailableMessageInfosResponse, amip );
	}

	/** Records a notification port, or an in-basket's file class, under "component/name". */
	private <T> void Register( CM_Connection connection, boolean decoded, Map<String, T> registrations, String key, T value )
	{
		if ( decoded ) {
			synchronized ( registrations ) {
				registrations.put( key, value );
			}
		}
		Answer( connection, decoded, false );
	}

	/** Unregisters a notification, or an in-basket, whose name comes in the class field. */
	private void Unregister( CM_Connection connection, CM_Packet request, Map<String, ?> registrations )
	{
		ClassPacket cp = new ClassPacket();
		boolean removed = false;

		if ( request.GetData( cp ) ) {
			synchronized ( registrations ) {
				removed = registrations.remove( cp.GetComponent() + "/" + cp.GetClass() ) != null;
			}
		}
		Answer( connection, removed, true );
	}

	private void RegisteredInBaskets( CM_Connection connection, CM_Packet request ) throws CM_Exception
	{
		ComponentData cd = new ComponentData();

		if ( !request.GetData( cd ) ) {
			connection.SendNack( CMC_Error );
			return;
		}
		List<CM_RegisteredInBasket> baskets = new ArrayList<>();
		String prefix = cd.component + "/";

		synchronized ( inBaskets ) {
			inBaskets.forEach( ( key, fileClass ) -> {
				if ( key.startsWith( prefix ) ) {
					CM_RegisteredInBasket rib = new CM_RegisteredInBasket();
					rib.SetInBasket( key.substring( prefix.length() ) );
					rib.SetFileClass( fileClass );
					baskets.add( rib );
				}
			} );
		}
		RegisteredInBasketsPacket ribp = new RegisteredInBasketsPacket();
		ribp.SetRegisteredInBaskets( baskets.toArray( new CM_RegisteredInBasket[0] ) );
		Reply( connection, CMC_GetRegisteredInBasketsResponse, ribp );
	}

	private void AllowedDestinations( CM_Connection connection, CM_Packet request ) throws CM_Exception, IOException
	{
		ComponentData cd = new ComponentData();

		if ( !request.GetData( cd ) ) {
			connection.SendNack( CMC_Error );
			return;
		}
		for ( String line : routesFile == null ? List.<String>of() : Files.readAllLines( Paths.get( routesFile ) ) ) {
			String[] route = line.trim().split( "\\s+" );

			if ( route.length == 3 && route[0].equals( cd.component ) ) {
				CM_AllowedDestination ad = new CM_AllowedDestination();
				ad.SetSender( route[0] );
				ad.SetMessageClass( route[1] );
				ad.SetDestination( route[2] );
				cd.routes.add( ad );
			}
		}
		Reply( connection, CMC_GetAllowedDestinationsResponse, cd );
	}

	/**
	 * Reads the component of a ComponentPacket, whose getter is package-private, and writes the
	 * list of an AllowedDestinationsPacket, which has no setter: the same fields, in their order.
	 */
	static class ComponentData extends CM_PacketData
	{
		String component;
		List<CM_AllowedDestination> routes = new ArrayList<>();

		public int GetDataSize()
		{
			int size = CM_DataStream.GetShortSize();

			for ( CM_AllowedDestination route : routes ) {
				size += route.GetDataSize();
			}
			return size;
		}

		public boolean Decode( CM_DataStream stream )
		{
			try {
				component = stream.ReadString();
				return true;
			} catch ( CM_Exception e ) {
				return false;
			}
		}

		public boolean Encode( CM_DataStream stream )
		{
			if ( !stream.WriteShort( (short) routes.size() ) ) {
				return false;
			}
			for ( CM_AllowedDestination route : routes ) {
				if ( !route.Encode( stream ) ) {
					return false;
				}
			}
			return true;
		}
	}
}
