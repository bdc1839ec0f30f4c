/*
 * Writes and parses big-endian values in a fixed byte buffer, with one cursor shared by reads and
 * writes. It handles 16-bit shorts, 32-bit longs, 64-bit values and strings prefixed with a 16-bit
 * byte count. All LongOrInt64 values share one width: a sizing pass calls GetLongOrInt64Size for
 * each value, and if any value exceeds 32 bits it sets int64Needed, after which writes and reads
 * use 8 bytes. The priority and UDP flags also force that wide mode. Writes return false when the
 * buffer is too small, while the typed reads throw CM_Exception.
 */
package CM.Common.Network;

import CM.CMAPI.CM_Exception;

public class CM_DataStream
{
	private static final int CM_SHORT_BYTES = 2;
	private static final int CM_LONG_BYTES = 4;
	private static final int CM_INT64_BYTES = 8;

	private byte[] dataBuffer;
	private int dataLength;
	/**
	 * When true, every LongOrInt64 value is 8 bytes wide instead of 4.
	 */
	private boolean int64Needed;
	/**
	 * Counts only the values that fit in 32 bits during sizing, so GetLongOrInt64ExtraSize can
	 * widen them later.
	 */
	private int longOrInt64Count;
	private int position;

	// Priority flag
	boolean priorityNeeded;

	boolean udpInfoNeeded;

	// Constructor
	public CM_DataStream() throws CM_Exception
	{
		this.dataLength = 0;
		this.dataBuffer = null;
		position = 0;

		Initialize();
	}

	public CM_DataStream( int length ) throws CM_Exception
	{
		dataLength = length;
		dataBuffer = new byte[length];
		position = 0;

		Initialize();
	}

	// Accessors
	public byte[] GetDataBuffer()
	{
		return dataBuffer;
	}

	public int GetDataLength()
	{
		return dataLength;
	}

	public boolean GetInt64Needed()
	{
		return ( int64Needed );
	}

	public static int GetInt64Size()
	{
		return ( CM_INT64_BYTES );
	}

	public int GetLongOrInt64Count()
	{
		return ( longOrInt64Count );
	}

	/**
	 * Gives the bytes to add when sizing ended in 64-bit mode. For values 5, 7 and 2^40, sizing
	 * returns 4+4+8=16 with a count of 2, the extra is 2*4=8, and the total of 24 holds three
	 * 8-byte values.
	 */
	public int GetLongOrInt64ExtraSize()
	{
		int retVal;

		if ( int64Needed == true )
		{
			retVal = longOrInt64Count * ( GetInt64Size() - GetLongSize() );
		}
		else
		{
			retVal = 0;
		}

		return retVal;
	}

	public int GetLongOrInt64Size( long longVal )
	{
		boolean fits32bit;

		if ( longVal >= Integer.MIN_VALUE && longVal <= Integer.MAX_VALUE )
		{
			fits32bit = true;
		}
		else
		{
			fits32bit = false;
		}

		if ( fits32bit == true )
		{
			++longOrInt64Count;
			return GetLongSize();
		}
		else
		{
			if ( int64Needed == false )
			{
				int64Needed = true;
			}
			return GetInt64Size();
		}
	}

	public static int GetLongSize()
	{
		return ( CM_LONG_BYTES );
	}

	public int GetPosition()
	{
		return ( position );
	}

	public static int GetShortSize()
	{
		return ( CM_SHORT_BYTES );
	}

	/**
	 * A 2-byte length prefix plus the string's bytes in the platform default charset, e.g. "abc"
	 * needs 5.
	 */
	public static int GetStringSize( String str )
	{
		return ( GetShortSize() + str.getBytes().length );
	}

	// Member Functions
	public void Initialize()
	{
		// Resets the sizing state before a new pass. udpInfoNeeded is not reset here.
		longOrInt64Count = 0;
		int64Needed = false;

		// Also reset the priority flag
		priorityNeeded = false;
	}

	public boolean ReadBytes( byte[] out, int amount )
	{
		// Check that this read won't exceed the buffer size
		boolean retVal = true;

		// Unlike the typed reads, an overrun here returns false and leaves position unchanged.
		if ( ( position + amount ) > dataLength )
		{
			retVal = false;
		}
		else
		{
			System.arraycopy( dataBuffer, position, out, 0, amount );
			position += amount;
		}

		return retVal;
	}

	public long ReadInt64() throws CM_Exception
	{
		if ( position + CM_INT64_BYTES > dataBuffer.length )
		{
			throw new CM_Exception( "CM_DataStream.ReadInt64() buffer overflow" );
		}

		// The first byte ends up most significant after seven shifts, giving big-endian order. For
		// example, bytes 00 00 00 00 00 00 01 00 read as 256.
		long retVal = dataBuffer[position] & 0x000000FF;
	    retVal <<= 8; retVal |= dataBuffer[position+1] & 0x00FF;
	    retVal <<= 8; retVal |= dataBuffer[position+2] & 0x00FF;
	    retVal <<= 8; retVal |= dataBuffer[position+3] & 0x00FF;
	    retVal <<= 8; retVal |= dataBuffer[position+4] & 0x00FF;
	    retVal <<= 8; retVal |= dataBuffer[position+5] & 0x00FF;
	    retVal <<= 8; retVal |= dataBuffer[position+6] & 0x00FF;
	    retVal <<= 8; retVal |= dataBuffer[position+7] & 0x00FF;
		position += CM_INT64_BYTES;

		return retVal;
	}

	public int ReadLong() throws CM_Exception
	{
		if ( position + CM_LONG_BYTES > dataBuffer.length )
		{
			throw new CM_Exception( "CM_DataStream.ReadLong() buffer overflow" );
		}

		// Shifting into the top bit gives a signed int, so bytes FF FF FF FE read as -2.
		int retVal = dataBuffer[position] & 0x00000000FF;
	    retVal <<= 8; retVal |= dataBuffer[position+1] & 0x00FF;
	    retVal <<= 8; retVal |= dataBuffer[position+2] & 0x00FF;
	    retVal <<= 8; retVal |= dataBuffer[position+3] & 0x00FF;

		position += CM_LONG_BYTES;

		return retVal;
	}

	public long ReadLongOrInt64() throws CM_Exception
	{
		// The reader must have the same int64Needed as the writer had, or the cursor drifts by 4
		// bytes per value.
		if ( int64Needed == false )
		{
			return ReadLong();
		}
		return ReadInt64();
	}

	public short ReadShort() throws CM_Exception
	{
		if ( position + CM_SHORT_BYTES > dataBuffer.length )
		{
			throw new CM_Exception( "CM_DataStream.ReadShort() buffer overflow" );
		}

		// The compound shift narrows back to short, so bytes 80 01 read as -32767.
		short retVal = (short)( dataBuffer[position] & 0x000000FF );
	    retVal <<= 8; retVal |= dataBuffer[position+1] & 0x00FF;
	    
		position += CM_SHORT_BYTES;

		return retVal;
	}

	public String ReadString() throws CM_Exception
	{
		if ( position + CM_SHORT_BYTES > dataBuffer.length )
		{
			throw new CM_Exception( "CM_DataStream.ReadString() buffer overflow" );
		}

		String retVal;
		short stringLength = 0;

		// The prefix was checked above, and the body is checked again against its decoded length.
		stringLength = ReadShort();

		if ( position + stringLength > dataBuffer.length )
		{
			throw new CM_Exception( "CM_DataStream.ReadString() buffer overflow" );
		}

		// Decodes with the platform default charset, matching getBytes in WriteString.
		retVal = new String( dataBuffer, position, stringLength );
		position += stringLength;

		return retVal;
	}

	public void Rewind()
	{
		// Call this before reading back a stream that was just written, since reads and writes
		// share position.
		position = 0;
	}

	public void SetDataLength( int newLength )
	{
		// This method will blow away any previous contents
		if ( dataLength != newLength )
		{
			dataLength = newLength;
			dataBuffer = new byte[ dataLength ];

			position = 0;
		}
	}

	public void SetInt64Needed( boolean flag )
	{
		int64Needed = flag;
	}

	public void SetLongOrInt64Count( int count )
	{
		longOrInt64Count = count;
	}

	public boolean WriteBytes( byte[] out, int amount )
	{
		// Check that this write won't exceed the buffer size
		boolean retVal = true;

		if ( ( position + amount ) > dataLength )
		{
			retVal = false;
		}
		else
		{
			System.arraycopy( out, 0, dataBuffer, position, amount );
			position += amount;
		}

		return retVal;
	}

	public boolean WriteInt64( long in )
	{
		// Check that this write won't exceed the buffer size
		boolean retVal = true;

		if ( ( position + CM_INT64_BYTES ) > dataLength )
		{
			retVal = false;
		}
		else
		{
		
		    // Fills from the last byte backward, shifting right 8 bits each step, so the most
		    // significant byte lands at position.
		    dataBuffer[position+7] = (byte)(in & 0x0000FF);
			in >>= 8;
		    dataBuffer[position+6] = (byte)(in & 0x0000FF);
			in >>= 8;
		    dataBuffer[position+5] = (byte)(in & 0x0000FF);
			in >>= 8;
		    dataBuffer[position+4] = (byte)(in & 0x0000FF);
			in >>= 8;

		    dataBuffer[position+3] = (byte)(in & 0x0000FF);
			in >>= 8;
		    dataBuffer[position+2] = (byte)(in & 0x0000FF);
			in >>= 8;
		    dataBuffer[position+1] = (byte)(in & 0x0000FF);
			in >>= 8;
		    dataBuffer[position] = (byte)(in & 0x0000FF);

			
			position += CM_INT64_BYTES;
		}

		return retVal;
	}

	public boolean WriteLong( int in )
	{
		// Check that this write won't exceed the buffer size
		boolean retVal = true;

		if ( ( position + CM_LONG_BYTES ) > dataLength )
		{
			retVal = false;
		}
		else
		{
		    dataBuffer[position+3] = (byte)(in & 0x000000FF);
			in >>= 8;
		    dataBuffer[position+2] = (byte)(in & 0x000000FF);
			in >>= 8;
		    dataBuffer[position+1] = (byte)(in & 0x000000FF);
			in >>= 8;
		    dataBuffer[position] = (byte)(in & 0x000000FF);

			position += CM_LONG_BYTES;
		}

		return retVal;
	}

	public boolean WriteLongOrInt64( long in )
	{
		boolean retVal = false;

		if ( int64Needed == false )
		{
			// The cast keeps only the low 32 bits, so the sizing pass must already have set
			// int64Needed for any larger value.
			retVal = WriteLong( (int)in );
		}
		else
		{
			retVal = WriteInt64( in );
		}

		return retVal;
	}

	public boolean WriteShort( short in )
	{
		// Check that this write won't exceed the buffer size
		boolean retVal = true;

		if ( ( position + CM_SHORT_BYTES ) > dataLength )
		{
			retVal = false;
		}
		else
		{
		    dataBuffer[position+1] = (byte)(in & 0x000000FF);
			in >>= 8;
		    dataBuffer[position] = (byte)(in & 0x000000FF);

			position += CM_SHORT_BYTES;
		}
		
		return retVal;
	}

	public boolean WriteString( String in )
	{
		// Check that this write won't exceed the buffer size
		boolean retVal = true;
		byte[] bytes = in.getBytes();
		short stringLength = (short)bytes.length;

		// Prefix and body are checked together before either one is written.
		if ( ( position + CM_SHORT_BYTES + stringLength ) > dataLength )
		{
			retVal = false;
		}
		else
		{
			WriteShort( stringLength );
			WriteBytes( bytes, stringLength );
		}
		return retVal;
	}

	public boolean GetNumericPriorityNeeded()
	{
		return ( priorityNeeded );
	}

	public void SetNumericPriorityNeeded( boolean flag )
	{
		priorityNeeded = flag;

		// Turning the flag off leaves int64Needed as it was.
		if ( priorityNeeded == true ) int64Needed = true;
	}

	public boolean GetUdpInfoNeeded()
	{
		return ( udpInfoNeeded );
	}

	public void SetUdpInfoNeeded( boolean flag )
	{
		udpInfoNeeded = flag;

		// Pre-condition each one of the relevant flags
		if ( udpInfoNeeded == true )
		{
			// Turning UDP info on also turns on the priority and 64-bit modes. Turning it off
			// resets neither.
			priorityNeeded = true;
			int64Needed = true;
		}
	}
}
