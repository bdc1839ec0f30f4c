/*
 * Checks CM_Packet across a socket pair: the type survives, the header version follows the
 * companion version and the flags of the data, and Receive or GetData refuse a wrong magic number,
 * announced data that never arrives, and a body size larger than the data.
 */
package CM.Common.Network;

import static org.junit.jupiter.api.Assertions.*;

import CM.CMAPI.CM_File;
import CM.CMAPI.CM_Message;
import CM.CMAPI.Packets.MessagePacket;
import CM.Common.System.CM_ClientSocket;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CM_PacketTest
{
	@Test
	void aPacketSentThroughASocketKeepsItsTypeAndData() throws Exception
	{
		VersionPacket version = new VersionPacket();
		CM_Packet received = Loopback.RoundTrip( 77, version, 0 );

		// Reset before decoding, so that the 40004 asserted below can only come from the received
		// data.
		version.setVersion( 0 );
		assertEquals( 77, received.GetType() );
		assertTrue( received.GetData( version ) );
		assertEquals( 40004L, version.GetVersion() );
	}

	@Test
	void theHeaderVersionFollowsTheCompanionVersionAndTheDataFlags() throws Exception
	{
		// 1000: 4-byte longs
		CM_Packet received = Loopback.RoundTrip( 1, new VersionPacket(), 0 );
		// Version 0 with only 32-bit values: neither flag is set.
		assertFalse( received.data.GetInt64Needed() );
		assertFalse( received.data.GetNumericPriorityNeeded() );

		// 1001: a value wider than 32 bits makes 8-byte longs
		CM_File wide = new CM_File();
		wide.SetSize( 1L << 32 );
		// A 2^32 attachment size sets the 8-byte-long flag even at version 0, and the sender
		// version still reads 0.
		received = Loopback.RoundTrip( 1, new MessagePacket( MessageWith( wide ) ), 0 );
		assertTrue( received.data.GetInt64Needed() );
		assertFalse( received.data.GetNumericPriorityNeeded() );
		assertEquals( 0, received.GetSenderVersion() );

		// 1002 at 40003: numeric priority
		received = Loopback.RoundTrip( 1, new VersionPacket(), CM_Packet.MIN_PRIORITY_VERSION );
		assertTrue( received.data.GetNumericPriorityNeeded() );
		assertFalse( received.data.GetUdpInfoNeeded() );
		assertEquals( CM_Packet.MIN_PRIORITY_VERSION, received.GetSenderVersion() );

		// 1003 at 40004: UDP transfer
		received = Loopback.RoundTrip( 1, new VersionPacket(), CM_Packet.MIN_UDPTRASNFER_VERSION );
		assertTrue( received.data.GetUdpInfoNeeded() );
		assertEquals( CM_Packet.MIN_UDPTRASNFER_VERSION, received.GetSenderVersion() );
	}

	@Test
	void aWrongMagicNumberOrDataThatEndsEarlyIsRefused() throws Exception
	{
		// The magic number differs by one from the one accepted.
		assertFalse( HeaderReceived( 1234567891, 0 ) );

		// the data announced never comes: nothing is held for it ahead of its arrival
		assertFalse( HeaderReceived( 1234567890, Integer.MAX_VALUE ) );
	}

	@Test
	void aMessageWhoseBodySizeExceedsItsDataIsRefused() throws Exception
	{
		CM_Message message = new CM_Message();
		message.SetBody( 5, "Hello".getBytes() );
		CM_Packet packet = new CM_Packet( CM_PacketType.CMC_Message );
		assertTrue( packet.SetData( new MessagePacket( message ), 0 ) );

		// the body size 5 becomes 2^31 - 1
		byte[] data = packet.data.GetDataBuffer();
		// ISO-8859-1 maps each byte to one character, so indexOf gives the byte offset of the
		// 4-byte length 5 followed by "Hello".
		int at = new String( data, StandardCharsets.ISO_8859_1 ).indexOf( "\0\0\0\5Hello" );
		data[at] = 0x7F;
		// Writes 7F FF FF FF over the length, so the body claims 2^31 - 1 bytes while only 5
		// follow.
		data[at + 1] = data[at + 2] = data[at + 3] = (byte) 0xFF;
		assertFalse( packet.GetData( new MessagePacket() ) );
	}

	/** Sends a header with the magic number and data length, then three bytes, and closes. */
	private static boolean HeaderReceived( int magic, int dataLength ) throws Exception
	{
		CM_ClientSocket[] pair = Loopback.Pair();
		// 19 bytes: four 4-byte fields, then three zero bytes; closing the sender right after ends
		// the data.
		CM_DataStream header = new CM_DataStream( 19 );

		header.WriteLong( magic );
		header.WriteLong( 0x01000000 );
		header.WriteLong( 0 );
		header.WriteLong( dataLength );
		pair[0].Send( header.GetDataBuffer(), 19 );
		pair[0].Close();
		return new CM_Packet().Receive( pair[1] );
	}

	private static CM_Message MessageWith( CM_File file )
	{
		CM_Message message = new CM_Message();
		message.SetAttachments( new CM_File[] { file } );
		return message;
	}
}
