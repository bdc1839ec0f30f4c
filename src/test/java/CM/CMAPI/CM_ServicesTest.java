/*
 * Runs each job of CM_Services against one Helper process, which StartHelper launches once for the
 * whole class from stubs/CMHelper.java. The results are read back through fresh CM_Services of the
 * components named. StartHelper writes a CMClient.conf and a routes file into a temporary home and
 * points user.home at it, both in this JVM and in the child, so both sides agree on the Helper
 * port. All tests share the child's message store, which is capped at MAX_MESSAGES. So each test
 * takes or deletes the messages it leaves, or they would count against that cap in
 * aFullStoreRefusesTheSend.
 */
package CM.CMAPI;

import static org.junit.jupiter.api.Assertions.*;

import CM.Common.Network.Loopback;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs of CM_Services against the CM Helper stand-in, started as the README starts it, in a
 * process of its own; both find the Helper port in the CMClient.conf of a home of the test's own.
 */
class CM_ServicesTest
{
	/**
	 * Passed to the Helper as --max-messages. The Helper refuses a send when the stored count plus
	 * the send's receivers would exceed this number.
	 */
	private static final int MAX_MESSAGES = 20;
	private static Process helper;

	@BeforeAll
	static void StartHelper() throws Exception
	{
		// The temporary home holds both files, and the child gets its path through -Duser.home.
		Path home = Files.createTempDirectory( "home" );
		int port = Loopback.FreePort();
		// CM_ClientConfiguration puts the Helper port at BasePort + 3 (9100 gives 9103 in
		// CM_ConnectionTest), so writing port - 3 makes the Helper listen on the free port found.
		// For example, a free port of 50000 is written as BasePort=49997.
		Files.writeString( home.resolve( "CMClient.conf" ), "BasePort=" + ( port - 3 ) + "\nHelperAddress=localhost\n" );
		// The first two routes have the sender Planner, which
		// allowedDestinationsAreTheRoutesOfThisComponent expects; the third has the sender Stock,
		// which that test must not see.
		Files.writeString( home.resolve( "routes" ), "Planner Order Stock\nPlanner Report Archive\nStock Order Planner\n" );
		// Set before any CM_Services is built, so that the configuration read in this JVM comes
		// from the same file the child reads.
		System.setProperty( "user.home", home.toString() );

		// The child runs with this JVM's own java binary and takes the library from
		// target/classes, so the classes must be built first. Its output and errors go to
		// target/CMHelper.log.
		helper = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "-Duser.home=" + home, "-cp", "target/classes",
				"stubs/CMHelper.java", "--max-messages", "" + MAX_MESSAGES, "--routes", home.resolve( "routes" ).toString() )
				.redirectErrorStream( true ).redirectOutput( new File( "target/CMHelper.log" ) ).start();
		// Polls the Helper port every 200 ms for up to 60 seconds; a successful connect ends the
		// loop.
		for ( long end = System.currentTimeMillis() + 60000; ; Thread.sleep( 200 ) ) {
			try ( Socket socket = new Socket( "localhost", port ) ) {
				break;
			} catch ( java.io.IOException e ) {
				// A refused connect fails the setup at once if the child has exited or the 60
				// seconds are over; otherwise the loop sleeps and tries again.
				assertTrue( helper.isAlive() && System.currentTimeMillis() < end, "the CM Helper stand-in did not start, see target/CMHelper.log" );
			}
		}
	}

	@AfterAll
	static void StopHelper()
	{
		// Ends the child without waiting for it to exit.
		helper.destroy();
	}

	/**
	 * Body length comes from String.length(), which equals the byte count from getBytes() only for
	 * single-byte characters; every body in these tests is ASCII.
	 */
	private static CM_Message Message( String theClass, String body, String... receivers )
	{
		CM_Message message = new CM_Message();
		message.GetEnvelope().SetReceivers( receivers );
		message.SetClass( theClass );
		message.SetBody( body.length(), body.getBytes() );
		return message;
	}

	private static CM_Filter FilterOn( long uniqueID )
	{
		CM_Filter filter = new CM_Filter();
		// The setter takes an int, so the long ID from GetUniqueID is narrowed here.
		filter.SetUniqueID( (int) uniqueID );
		return filter;
	}

	@Test
	void sendMessageSetsItsIDsAndEachReceiverGetsIt() throws Exception
	{
		CM_Message message = Message( "News", "headline", "Reader1", "Reader2" );
		// SendMessage writes the new unique and transaction IDs into the caller's message, which
		// the two asserts below rely on.
		new CM_Services( "Press" ).SendMessage( message );

		assertNotEquals( 0, message.GetUniqueID() );
		assertNotEquals( 0, message.GetTransactionID() );
		for ( String reader : new String[] { "Reader1", "Reader2" } ) {
			// The Helper stores a copy for each receiver, so both readers can take a message with
			// the same ID. A timeout of 0 does not wait; the message is already there, because the
			// Helper stores it before it replies to the send.
			CM_Message got = new CM_Services( reader ).GetMessage( FilterOn( message.GetUniqueID() ), 0 );
			assertEquals( "headline", new String( got.GetBody() ) );
			assertEquals( "Press", got.GetEnvelope().GetSender() );
			assertEquals( message.GetTransactionID(), got.GetTransactionID() );
		}
	}

	@Test
	void sendFileSendsTheFileAsTheOneAttachmentInItsClass() throws Exception
	{
		CM_Envelope envelope = new CM_Envelope();
		envelope.SetReceivers( new String[] { "Archive" } );
		CM_File file = new CM_File();
		file.SetName( "plan.pdf" );
		file.SetClass( "Plans" );
		file.SetSize( 1234 );
		new CM_Services( "Office" ).SendFile( envelope, file );

		// An empty filter matches any message; Archive's store holds only the file message sent
		// just above.
		CM_Message got = new CM_Services( "Archive" ).GetMessage( new CM_Filter(), 0 );
		assertEquals( "Plans", got.GetClass() );
		assertEquals( 1, got.GetAttachments().length );
		assertEquals( "plan.pdf", got.GetAttachments()[0].GetName() );
		assertEquals( 1234, got.GetAttachments()[0].GetSize() );
	}

	@Test
	void getMessageWaitsForAMatchTakesItAndTimesOut() throws Exception
	{
		CM_Services waiter = new CM_Services( "Waiter" );
		CM_Filter filter = new CM_Filter();
		filter.SetClass( "Late" );
		// A message of another class already waits for Waiter, so GetMessage must match on the
		// class and not merely take the first stored message.
		new CM_Services( "Early" ).SendMessage( Message( "Other", "not this", "Waiter" ) );
		CompletableFuture<CM_Message> waiting = CompletableFuture.supplyAsync( () -> {
			try {
				// Runs on the common pool so that this thread can send the matching message while
				// the wait is open; the checked CM_Exception is wrapped so that the supplier can
				// throw it.
				return waiter.GetMessage( filter, 10000 );
			} catch ( CM_Exception e ) {
				throw new RuntimeException( e );
			}
		} );
		// Gives the Helper time to begin waiting, so the send below wakes a waiting request. If it
		// has not begun yet, the message is found on the first look and the test still passes.
		Thread.sleep( 300 );
		new CM_Services( "Early" ).SendMessage( Message( "Late", "this", "Waiter" ) );

		assertEquals( "this", new String( waiting.get( 10, TimeUnit.SECONDS ).GetBody() ) );
		// The only Late message was taken, so a 200 ms wait ends in CM_TimeoutException.
		assertThrows( CM_TimeoutException.class, () -> waiter.GetMessage( filter, 200 ) );
		// Takes the remaining Other message, leaving Waiter's store empty.
		assertEquals( "Other", waiter.GetMessage( new CM_Filter(), 0 ).GetClass() );
	}

	@Test
	void peekMessageLeavesTheMessageAndGivesNullWhenNoneMatches() throws Exception
	{
		CM_Services peeker = new CM_Services( "Peeker" );
		// Nothing has been sent to Peeker yet, so an empty store gives null rather than an
		// exception.
		assertNull( peeker.PeekMessage( new CM_Filter() ) );

		CM_Message message = Message( "News", "twice", "Peeker" );
		new CM_Services( "Press" ).SendMessage( message );
		assertEquals( "twice", new String( peeker.PeekMessage( new CM_Filter() ).GetBody() ) );
		// The peek left the message in place, so the get that follows returns the same unique ID
		// and empties the store.
		assertEquals( message.GetUniqueID(), peeker.GetMessage( new CM_Filter(), 0 ).GetUniqueID() );
	}

	@Test
	void deleteMessageRemovesItAndRefusesAnUnknownID() throws Exception
	{
		CM_Services owner = new CM_Services( "Owner" );
		CM_Message message = Message( "News", "old", "Owner" );
		new CM_Services( "Press" ).SendMessage( message );

		owner.DeleteMessage( (int) message.GetUniqueID() );
		assertNull( owner.PeekMessage( new CM_Filter() ) );
		// The message is already gone, so a second delete of the same ID is refused with a
		// CM_Exception.
		assertThrows( CM_Exception.class, () -> owner.DeleteMessage( (int) message.GetUniqueID() ) );
	}

	@Test
	void availableMessageInfosListEachWaitingMessage() throws Exception
	{
		CM_Services lister = new CM_Services( "Lister" );
		CM_Message first = Message( "A", "1", "Lister" );
		CM_Message second = Message( "B", "2", "Lister" );
		new CM_Services( "Press" ).SendMessage( first );
		new CM_Services( "Press" ).SendMessage( second );

		// Infos come back in the order the messages were stored and do not remove them, so both
		// are deleted at the end.
		CM_Message[] infos = lister.GetAvailableMessageInfos();
		assertEquals( 2, infos.length );
		assertEquals( first.GetUniqueID(), infos[0].GetUniqueID() );
		assertEquals( "B", infos[1].GetClass() );
		lister.DeleteMessage( (int) first.GetUniqueID() );
		lister.DeleteMessage( (int) second.GetUniqueID() );
	}

	@Test
	void sendReceiveMessageGetsTheReceiversReply() throws Exception
	{
		CM_Services server = new CM_Services( "Server" );
		// The server side waits up to 10 s for the request. It answers the request's sender with a
		// response-type message that carries the request's transaction ID.
		CompletableFuture<Void> answering = CompletableFuture.runAsync( () -> {
			try {
				CM_Message request = server.GetMessage( new CM_Filter(), 10000 );
				CM_Message reply = Message( "Answer", "pong", request.GetEnvelope().GetSender() );
				reply.SetType( CME_MessageType.CMC_ResponseMessage );
				reply.SetTransactionID( request.GetTransactionID() );
				server.SendMessage( reply );
			} catch ( CM_Exception e ) {
				throw new RuntimeException( e );
			}
		} );
		CM_Message request = Message( "Question", "ping", "Server" );
		// Gives the request a 10 s envelope timeout, the same as the server's wait.
		request.GetEnvelope().SetTimeout( 10000 );

		CM_Message reply = new CM_Services( "Client" ).SendReceiveMessage( request );
		// Surfaces any exception from the server thread here, instead of leaving it unseen.
		answering.get( 10, TimeUnit.SECONDS );
		assertEquals( "pong", new String( reply.GetBody() ) );
		assertEquals( request.GetTransactionID(), reply.GetTransactionID() );
		// A request with no receivers is stored for nobody, so no reply comes and
		// SendReceiveMessage throws.
		assertThrows( CM_Exception.class, () -> new CM_Services( "Client" ).SendReceiveMessage( Message( "Question", "nobody" ) ) );
	}

	@Test
	void notificationCallsBackForTheClassOrAnyClassUntilUnregistered() throws Exception
	{
		CM_Services listener = new CM_Services( "Listener" );
		CM_Services press = new CM_Services( "Press" );
		LinkedBlockingQueue<Integer> told = new LinkedBlockingQueue<>();
		listener.RegisterForUnsolicitedNotification( "Alarm", told::add );
		// The catch-all registration ("") records negated IDs, so the sign shows which
		// registration fired. The Helper tries the exact class first and "" only when no exact
		// registration exists.
		listener.RegisterForUnsolicitedNotification( "", uniqueID -> told.add( -uniqueID ) );

		CM_Message alarm = Message( "Alarm", "fire", "Listener" );
		press.SendMessage( alarm );
		// The Alarm message must reach only the Alarm registration; a second call-back would show
		// up in the next poll as a wrong value.
		assertEquals( (int) alarm.GetUniqueID(), told.poll( 10, TimeUnit.SECONDS ) );
		CM_Message news = Message( "News", "calm", "Listener" );
		press.SendMessage( news );
		assertEquals( -(int) news.GetUniqueID(), told.poll( 10, TimeUnit.SECONDS ) );

		listener.UnregisterForUnsolicitedNotification( "Alarm" );
		listener.UnregisterForUnsolicitedNotification( "" );
		press.SendMessage( Message( "Alarm", "again", "Listener" ) );
		// With both registrations gone, no call-back may arrive within 500 ms.
		assertNull( told.poll( 500, TimeUnit.MILLISECONDS ) );
		assertThrows( CM_Exception.class, () -> listener.UnregisterForUnsolicitedNotification( "Alarm" ) );
		// Call-backs do not take messages, so the three messages sent to Listener (fire, calm,
		// again) are still stored and are taken here.
		for ( int i = 0; i < 3; i++ ) {
			listener.GetMessage( new CM_Filter(), 0 );
		}
	}

	@Test
	void inBasketsAreListedWithTheirFileClassAndUnregisteredByName() throws Exception
	{
		CM_Services office = new CM_Services( "Office" );
		office.RegisterInBasket( "Incoming", "Invoices" );

		CM_RegisteredInBasket[] baskets = office.GetRegisteredInBaskets();
		assertEquals( 1, baskets.length );
		assertEquals( "Incoming", baskets[0].GetInBasket() );
		assertEquals( "Invoices", baskets[0].GetFileClass() );

		office.UnregisterInBasket( "Incoming" );
		assertEquals( 0, office.GetRegisteredInBaskets().length );
		// The basket was already removed, so unregistering it again throws.
		assertThrows( CM_Exception.class, () -> office.UnregisterInBasket( "Incoming" ) );
	}

	@Test
	void allowedDestinationsAreTheRoutesOfThisComponent() throws Exception
	{
		CM_AllowedDestination[] routes = new CM_Services( "Planner" ).GetAllowedDestinations();

		// Only the two routes whose sender is Planner come back, in file order; the Stock route is
		// left out.
		assertEquals( 2, routes.length );
		assertEquals( "Planner Order Stock", routes[0].GetSender() + " " + routes[0].GetMessageClass() + " " + routes[0].GetDestination() );
		assertEquals( "Archive", routes[1].GetDestination() );
	}

	@Test
	void aFullStoreRefusesTheSend() throws Exception
	{
		CM_Services filler = new CM_Services( "Filler" );
		int sent = 0;

		try {
			// Tries up to MAX_MESSAGES + 1 sends of one receiver each. From an empty store, sends
			// 1 to 20 pass the check (at most 19 + 1 ≤ 20), and the 21st fails because 20 + 1 >
			// 20.
			while ( sent <= MAX_MESSAGES ) {
				filler.SendMessage( Message( "Bulk", "" + sent, "Sink" ) );
				sent++;
			}
			// fail throws an assertion error, which is not a CM_Exception, so the catch below does
			// not swallow it.
			fail( "the store took more than " + MAX_MESSAGES + " messages" );
		} catch ( CM_Exception e ) {
			assertEquals( "Not enough space on server", e.getMessage() );
		}
		CM_Services sink = new CM_Services( "Sink" );
		// Takes each accepted message out of Sink's store, so the shared store is empty again.
		for ( int i = 0; i < sent; i++ ) {
			sink.GetMessage( new CM_Filter(), 0 );
		}
		// At least one send must have been accepted; a refusal on the very first send would mean
		// the store was not empty or the cap did not apply.
		assertTrue( sent > 0 );
	}
}
