package CM.Common.Network;

import static org.junit.jupiter.api.Assertions.*;

import CM.CMAPI.CM_File;
import CM.CMAPI.CM_Message;
import CM.CMAPI.Packets.MessagePacket;
import CM.Common.System.CM_ClientSocket;

import org.junit.jupiter.api.Test;

class CM_PacketTest
{
	@Test
	void aPacketSentThroughASocketKeepsItsTypeAndData() throws Exception
	{
		VersionPacket version = new VersionPacket();
		CM_Packet received = Loopback.RoundTrip( 77, version, 0 );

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
		assertFalse( received.data.GetInt64Needed() );
		assertFalse( received.data.GetNumericPriorityNeeded() );

		// 1001: a value wider than 32 bits makes 8-byte longs
		CM_File wide = new CM_File();
		wide.SetSize( 1L << 32 );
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
	void aWrongMagicNumberIsRefused() throws Exception
	{
		CM_ClientSocket[] pair = Loopback.Pair();
		CM_DataStream header = new CM_DataStream( 16 );

		header.WriteLong( 1234567891 );
		header.WriteLong( 0x01000000 );
		header.WriteLong( 0 );
		header.WriteLong( 0 );
		pair[0].Send( header.GetDataBuffer(), 16 );
		assertFalse( new CM_Packet().Receive( pair[1] ) );
	}

	private static CM_Message MessageWith( CM_File file )
	{
		CM_Message message = new CM_Message();
		message.SetAttachments( new CM_File[] { file } );
		return message;
	}
}
