/*
 * Checks CM_DataStream's big-endian field encoding byte by byte, its refusal of writes that do not
 * fit, and its switch to 8-byte long fields once a value needs more than 32 bits.
 */
package CM.Common.Network;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CM_DataStreamTest
{
	@Test
	void fieldsAreWrittenBigEndianAndReadBack() throws Exception
	{
		// The size fits the four fields exactly; the string takes a 2-byte length plus 3 bytes.
		CM_DataStream stream = new CM_DataStream( 4 + 8 + 2 + 5 );

		assertTrue( stream.WriteLong( 300 ) );
		assertTrue( stream.WriteInt64( -5L << 32 ) );
		assertTrue( stream.WriteShort( (short) -2 ) );
		assertTrue( stream.WriteString( "abc" ) );
		// 300 is 0x12C, giving 0,0,1,44; -5L << 32 is FFFFFFFB followed by four zero bytes; the
		// short -2 is FF FE; "abc" is preceded by its length 0,3.
		assertArrayEquals( new byte[] { 0, 0, 1, 44, -1, -1, -1, -5, 0, 0, 0, 0, -1, -2, 0, 3, 'a', 'b', 'c' }, stream.GetDataBuffer() );

		stream.Rewind();
		assertEquals( 300, stream.ReadLong() );
		assertEquals( -5L << 32, stream.ReadInt64() );
		assertEquals( -2, stream.ReadShort() );
		assertEquals( "abc", stream.ReadString() );

		// a character of several bytes is counted and written whole
		stream = new CM_DataStream( CM_DataStream.GetStringSize( "Grüße" ) );
		assertTrue( stream.WriteString( "Grüße" ) );
		stream.Rewind();
		assertEquals( "Grüße", stream.ReadString() );
	}

	@Test
	void aWritePastTheEndFailsAndLeavesTheCursor() throws Exception
	{
		// With 6 bytes, the short takes 2; neither 8 nor 5 more bytes fit, and each failed write
		// leaves the position at 2. The 4-byte long then fits exactly.
		CM_DataStream stream = new CM_DataStream( 6 );

		assertTrue( stream.WriteShort( (short) 1 ) );
		assertFalse( stream.WriteInt64( 1 ) );
		assertFalse( stream.WriteString( "abc" ) );
		assertEquals( 2, stream.GetPosition() );
		assertTrue( stream.WriteLong( 7 ) );
	}

	@Test
	void aValueWiderThan32BitsSwitchesTheStreamTo8ByteFields() throws Exception
	{
		CM_DataStream stream = new CM_DataStream();

		// Only the 1L << 40 value needs 8 bytes, and it sets the Int64 flag. The values 5 and 7
		// are sized at 4, and the expected 2 * 4 equals four more bytes for each of those two.
		assertEquals( 4, stream.GetLongOrInt64Size( 5 ) );
		assertFalse( stream.GetInt64Needed() );
		assertEquals( 8, stream.GetLongOrInt64Size( 1L << 40 ) );
		assertEquals( 4, stream.GetLongOrInt64Size( 7 ) );
		assertTrue( stream.GetInt64Needed() );
		assertEquals( 2 * 4, stream.GetLongOrInt64ExtraSize() );
	}
}
