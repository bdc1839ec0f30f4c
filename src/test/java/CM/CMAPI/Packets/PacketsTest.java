/*
 * Encodes packet data, sends it through a connected loopback socket pair with Loopback.RoundTrip,
 * and decodes what arrives. The last argument of RoundTrip is the companion version the data is
 * encoded for: 0, or CM_Packet.MIN_PRIORITY_VERSION and above, where the envelope carries its
 * numeric priority. The type codes passed only label the packet header; GetData decodes into
 * whatever data object it is given.
 */
package CM.CMAPI.Packets;

import static org.junit.jupiter.api.Assertions.*;

import CM.CMAPI.CME_MessagePriority;
import CM.CMAPI.CM_Envelope;
import CM.CMAPI.CM_File;
import CM.CMAPI.CM_Message;
import CM.Common.Network.CM_Packet;
import CM.Common.Network.Loopback;

import org.junit.jupiter.api.Test;

class PacketsTest
{
	@Test
	void aNumericPriorityMapsOntoNormalOrHighBelowVersion40003() throws Exception
	{
		// Encoded for version 0, a numeric priority of 51 arrives as high priority and 50 as
		// normal.
		assertEquals( CME_MessagePriority.CMC_HighPriority, Arrived( 51, 0 ).GetPriority() );
		assertEquals( CME_MessagePriority.CMC_NormalPriority, Arrived( 50, 0 ).GetPriority() );

		// At MIN_PRIORITY_VERSION the priority stays normal, while the numeric priority 51 and the
		// second-level priority 7 arrive as set.
		CM_Envelope envelope = Arrived( 51, CM_Packet.MIN_PRIORITY_VERSION );
		assertEquals( CME_MessagePriority.CMC_NormalPriority, envelope.GetPriority() );
		assertEquals( 51, envelope.GetNumericPriority() );
		assertEquals( 7, envelope.GetSecondLevelPriority() );
	}

	@Test
	void aFileLargerThan2GigabytesKeepsItsSize() throws Exception
	{
		CM_File file = new CM_File();
		file.SetClass( "Video" );
		// 5L << 31 is 10737418240, too large for an int, so the attachment size must travel as a
		// 64-bit field.
		file.SetSize( 5L << 31 );
		CM_Message message = new CM_Message();
		message.SetAttachments( new CM_File[] { file } );

		MessagePacket mp = new MessagePacket();
		assertTrue( Loopback.RoundTrip( 11, new MessagePacket( message ), 0 ).GetData( mp ) );
		assertEquals( 5L << 31, mp.GetMessage().GetAttachments()[0].GetSize() );
	}

	@Test
	void aListOfMessagesRoundTrips() throws Exception
	{
		CM_File file = new CM_File();
		file.SetName( "report.txt" );
		file.SetSize( 42 );
		CM_Message first = new CM_Message();
		first.SetClass( "News" );
		first.SetBody( 5, "Hello".getBytes() );
		first.SetAttachments( new CM_File[] { file } );
		CM_Message second = new CM_Message();
		second.SetUniqueID( 9 );

		AvailableMessageInfosPacket sent = new AvailableMessageInfosPacket();
		sent.SetAvailableMessageInfos( new CM_Message[] { first, second } );
		AvailableMessageInfosPacket received = new AvailableMessageInfosPacket();

		// Each round trip decodes into the same received object, so the asserts also show that a
		// second decode replaces the first list.
		for ( long version : new long[] { 0, CM_Packet.MIN_PRIORITY_VERSION } ) {
			assertTrue( Loopback.RoundTrip( 23, sent, version ).GetData( received ) );
			assertEquals( 2, received.GetAvailableMessageInfos().length );
			assertEquals( "Hello", new String( received.GetAvailableMessageInfos()[0].GetBody() ) );
			assertEquals( 42, received.GetAvailableMessageInfos()[0].GetAttachments()[0].GetSize() );
			assertEquals( 9, received.GetAvailableMessageInfos()[1].GetUniqueID() );
		}
	}

	@Test
	void aNotificationPortAbove32767ArrivesWhole() throws Exception
	{
		RegisterForUnsolicitedNotificationPacket received = new RegisterForUnsolicitedNotificationPacket();
		// 40000 does not fit a signed 16-bit field, so it must still read back as 40000 rather
		// than as a negative number.
		assertTrue( Loopback.RoundTrip( 20, new RegisterForUnsolicitedNotificationPacket( "A", "News", 40000 ), 0 ).GetData( received ) );
		assertEquals( 40000, received.GetPort() );
	}

	/** An envelope with the numeric priority, sent in a MessagePacket, and alone in an EnvelopePacket, at the version. */
	private static CM_Envelope Arrived( int numericPriority, long version ) throws Exception
	{
		CM_Message message = new CM_Message();
		CM_Envelope envelope = message.GetEnvelope();
		envelope.SetReceivers( new String[] { "B" } );
		envelope.SetNumericPriority( (short) numericPriority );
		envelope.SetSecondLevelPriority( 7 );

		MessagePacket received = new MessagePacket();
		// The same envelope goes out twice, inside a message and alone, and the asserts require
		// both decodes to agree on the receiver, the priority and the numeric priority.
		assertTrue( Loopback.RoundTrip( 11, new MessagePacket( message ), version ).GetData( received ) );
		EnvelopePacket alone = new EnvelopePacket();
		assertTrue( Loopback.RoundTrip( 10, new EnvelopePacket( envelope ), version ).GetData( alone ) );
		assertEquals( "B", alone.GetEnvelope().GetReceivers()[0] );
		assertEquals( received.GetMessage().GetEnvelope().GetPriority(), alone.GetEnvelope().GetPriority() );
		assertEquals( received.GetMessage().GetEnvelope().GetNumericPriority(), alone.GetEnvelope().GetNumericPriority() );
		return received.GetMessage().GetEnvelope();
	}
}
