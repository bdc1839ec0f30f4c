package CM.Common.Network;

import CM.Common.System.CM_ClientSocket;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Test helper: a connected pair of sockets on the loopback, packets sent through it, and a free port.
 */
public class Loopback
{
	/** A port that no server holds at the moment. */
	public static int FreePort()
	{
		try ( ServerSocket socket = new ServerSocket( 0 ) ) {
			return socket.getLocalPort();
		} catch ( Exception e ) {
			throw new AssertionError( e );
		}
	}

	/** The connecting side first, the accepted side second. */
	public static CM_ClientSocket[] Pair() throws Exception
	{
		try ( ServerSocket server = new ServerSocket( 0, 1, InetAddress.getLoopbackAddress() ) ) {
			CM_ClientSocket client = new CM_ClientSocket();
			client.ConnectTo( server.getInetAddress().getHostAddress(), server.getLocalPort() );
			return new CM_ClientSocket[] { client, new CM_ClientSocket( server.accept() ) };
		}
	}

	/** Encodes the data for the companion version, sends it and returns the packet received. */
	public static CM_Packet RoundTrip( int type, CM_PacketData data, long companionVersion ) throws Exception
	{
		CM_ClientSocket[] pair = Pair();
		CM_Packet sent = new CM_Packet( type );
		CM_Packet received = new CM_Packet();

		if ( !sent.SetData( data, companionVersion ) || !sent.Send( pair[0], companionVersion ) || !received.Receive( pair[1] ) ) {
			throw new AssertionError( "packet of type " + type + " not sent" );
		}
		pair[0].Close();
		pair[1].Close();
		return received;
	}
}
