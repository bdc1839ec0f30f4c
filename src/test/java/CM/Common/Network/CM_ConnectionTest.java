/*
 * Tests how CM_Connection walks a list of addresses that share one port. Serve binds a
 * ServerSocket to each loopback address 127.0.0.x and answers every connection with a CM_Responder
 * greeting with the code given. Serve counts the connections to each address, so a test can see
 * which addresses the walk reached. The other tests cover a CM_ClientSocket that connects again
 * and the reading of CMClient.conf. Every server a test opens goes into servers, and StopServers
 * closes it after the test.
 */
package CM.Common.Network;

import static org.junit.jupiter.api.Assertions.*;

import CM.Common.Network.ServerSide.CM_Responder;
import CM.Common.Network.ServerSide.CM_ServiceHandler;
import CM.Common.System.CM_ClientSocket;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CM_ConnectionTest
{
	/**
	 * One free port per test instance, bound on every loopback address the test uses.
	 */
	private final int port = Loopback.FreePort();
	private final java.util.List<ServerSocket> servers = new java.util.ArrayList<>();

	@AfterEach
	void StopServers() throws Exception
	{
		for ( ServerSocket server : servers ) {
			server.close();
		}
	}

	@Test
	void anUnreachableAddressMovesTheWalkOn() throws Exception
	{
		AtomicInteger reached = Serve( "127.0.0.1", 0 );

		assertTrue( new CM_Connection( Addresses( "", "127.0.0.2", "127.0.0.1" ) ).Init( 500 ) );
		assertEquals( 1, reached.get() );
	}

	@Test
	void notPrimaryOnAnEvenAddressSkipsItsPartner() throws Exception
	{
		Serve( "127.0.0.1", CM_PacketType.CMC_NodeIsNotPrimaryError );
		AtomicInteger partner = Serve( "127.0.0.2", 0 );
		AtomicInteger next = Serve( "127.0.0.3", 0 );

		assertTrue( new CM_Connection( Addresses( "127.0.0.1", "127.0.0.2", "127.0.0.3" ) ).Init() );
		assertEquals( 0, partner.get() );
		assertEquals( 1, next.get() );
	}

	@Test
	void notActiveStopsTheWalk() throws Exception
	{
		Serve( "127.0.0.1", CM_PacketType.CMC_NodeIsNotActiveError );
		AtomicInteger next = Serve( "127.0.0.2", 0 );

		assertFalse( new CM_Connection( Addresses( "127.0.0.1", "127.0.0.2" ) ).Init() );
		assertEquals( 0, next.get() );
	}

	@Test
	void restoreConnectionWalksTheAddressesAgain() throws Exception
	{
		CM_Connection connection = new CM_Connection( Addresses( "127.0.0.1" ) );

		assertFalse( connection.RestoreConnection() );
		Serve( "127.0.0.1", 0 );
		assertTrue( connection.RestoreConnection() );
	}

	@Test
	void aSocketConnectedAgainSendsToTheNewPeer() throws Exception
	{
		CM_ClientSocket client = new CM_ClientSocket();

		for ( String host : new String[] { "127.0.0.1", "127.0.0.2" } ) {
			// A backlog of 1 is enough, because the client's connection waits in the queue until
			// accept below; the socket goes into servers so that StopServers closes it.
			ServerSocket server = new ServerSocket( port, 1, InetAddress.getByName( host ) );
			servers.add( server );
			client.ConnectTo( host, port );
			assertTrue( client.Send( new byte[] { 7 }, 1 ) );

			java.net.Socket accepted = server.accept();
			// Bounds the read, so a byte that never arrives fails the test instead of hanging it.
			accepted.setSoTimeout( 2000 );
			assertEquals( 7, accepted.getInputStream().read() );
		}
	}

	@Test
	void theConfigurationFileSetsPortsAndAddresses() throws Exception
	{
		Path home = Files.createTempDirectory( "home" );
		String userHome = System.getProperty( "user.home" );
		// Spaces around = are allowed ("BasePort = 9100"). The later malformed BasePort=x=y line
		// must leave 9100 in place.
		Files.writeString( home.resolve( "CMClient.conf" ), "BasePort = 9100\nHelperAddress=helper1\nHelperAddressA=helper2\n"
				+ "InstanceAddress1=i1\nInstanceAddress1A=i1a\nInstanceAddress2=i2\nInstanceAddress2A=i2a\nBasePort=x=y\n" );
		System.setProperty( "user.home", home.toString() );
		CM_ClientConfiguration configuration = new CM_ClientConfiguration();
		// Restored right after construction; the asserts show the file was read in the
		// constructor.
		System.setProperty( "user.home", userHome );

		CM_Address helper = configuration.GetHelperAddress();
		CM_Address instance = configuration.GetInstanceAddress();
		// The Helper port is BasePort + 3, 9100 + 3 = 9103; instance addresses use BasePort
		// itself.
		assertEquals( 9103, helper.GetCommonPort() );
		// Two helper addresses are configured, so index 2 gives an empty string; that is why the
		// expected text ends in a space.
		assertEquals( "helper1 helper2 ", helper.GetAddress( 0 ) + " " + helper.GetAddress( 1 ) + " " + helper.GetAddress( 2 ) );
		assertEquals( 9100, instance.GetCommonPort() );
		assertEquals( "i1 i1a i2 i2a", String.join( " ", instance.GetAddress( 0 ), instance.GetAddress( 1 ), instance.GetAddress( 2 ), instance.GetAddress( 3 ) ) );
	}

	private CM_Address Addresses( String... hosts )
	{
		CM_Address address = new CM_Address();

		for ( String host : hosts ) {
			// Hosts are added in the order given, which is the order of the walk.
			address.AddAddress( host );
		}
		address.SetCommonPort( port );
		return address;
	}

	/** A server bound to the one address, whose responders greet with the code; counts the connections. */
	private AtomicInteger Serve( String host, int greeting ) throws Exception
	{
		// Serve's servers are bound to one address only. A greeting of 0 is what the tests use for
		// a server that accepts, and FindHandler returns null, so these responders handle no
		// request types.
		ServerSocket server = new ServerSocket( port, 5, InetAddress.getByName( host ) );
		AtomicInteger connections = new AtomicInteger();

		servers.add( server );
		Thread accepting = new Thread( () -> {
			try {
				while ( true ) {
					CM_ClientSocket socket = new CM_ClientSocket( server.accept() );
					connections.incrementAndGet();
					new CM_Responder( null, socket ) {
						protected int GetGreetings() { return greeting; }
						protected CM_ServiceHandler FindHandler( int type ) { return null; }
					}.Start();
				}
			} catch ( Exception e ) {
				// closed by the test
			}
		} );
		// A daemon thread, so a blocked accept never keeps the JVM alive. The loop ends when
		// StopServers closes the socket and accept throws.
		accepting.setDaemon( true );
		accepting.start();
		return connections;
	}
}
