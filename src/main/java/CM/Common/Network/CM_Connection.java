package CM.Common.Network;

import CM.CMAPI.CM_Exception;
import CM.Common.System.CM_Application;
import CM.Common.System.CM_ClientSocket;

/**
 * Wraps one CM_ClientSocket plus the protocol version announced by the peer, which is passed along
 * with every packet sent.
 */
public class CM_Connection
{
	private CM_Address	myTarget;
	private CM_ClientSocket	theSocket;
	private long		destinationVersion;

	/**
	 * Connects at once and requires a welcome packet of type 0, otherwise it throws. If that
	 * packet's version cannot be decoded, destinationVersion stays 0.
	 */
	public CM_Connection( String addr, int port, int timeout ) throws CM_Exception
	{
		myTarget = null;
		destinationVersion = 0;
		
		// Instantiate and connect the CM_ClientSocket
		theSocket = new CM_ClientSocket( );

		if ( theSocket == null )
		{
			CM_Application.Dump( "CM_Connection: couldn't create the Socket (a)" );

			throw new CM_Exception ( "CM_Connection: couldn't create the Socket (a)" );
		}

		if ( theSocket.ConnectTo( addr, port, timeout ) == false )
		{
			CM_Application.Dump( "CM_Connection: couldn't connect to the Socket (b)" );

			throw new CM_Exception ( "CM_Connection: couldn't create the Socket (b)" );
		}

		// Receive a welcome packet which contains the version from the other side
		CM_Packet req;

		req = Receive();

		if ( req != null && req.GetType() == CM_PacketType.CMC_OK )
		{
			VersionPacket version = new VersionPacket();

			if ( req.GetData( version ) == true )
			{
				destinationVersion = version.GetVersion();
			}
		}
		else
		{
			CM_Application.Dump( "CM_Connection: couldn't connect to the Socket (c)" );
			theSocket.Close();

			throw new CM_Exception ( "CM_Connection: couldn't create the Socket (c)" );
		}
	}

	/**
	 * Nothing is connected until Init walks the address list.
	 */
	public CM_Connection( CM_Address addr )
	{
		myTarget = addr;
		theSocket = null;
		destinationVersion = 0;
	}

	/**
	 * The socket is used as given, and no welcome packet is read, so destinationVersion stays 0.
	 */
	public CM_Connection( CM_ClientSocket socket )
	{
		myTarget = null;
		theSocket = socket;
		destinationVersion = 0;
	}

	public boolean Init() throws CM_Exception
	{
		return Init( 0 );
	}

	/*	This method should be used to first establish our connection with any of the
		addresses in the list. Returns true if we were able to successfully connect
		to any one of the addresses in the list or as a method of restoring a connection.
	*/
	public boolean Init( int timeout ) throws CM_Exception
	{
		// Connections built from an address string or a socket have no target and always get false
		// here.
		if ( myTarget == null )
		{
			return false;
		}

		// Run down the list of possible addresses to connect to. Ignore blank addresses.
		String testAddress = null;
		boolean connected = false;
		CM_Packet response = null;
		int maxAddresses = myTarget.GetAddressCount();
		int currAddress = 0;

		while ( connected == false && currAddress < maxAddresses )
		{
			// Check for blank address
			testAddress = myTarget.GetAddress( currAddress );

			// Blank slots, such as the defaults filled in by CM_ClientConfiguration, are skipped
			// without a connect attempt.
			if ( testAddress.length() == 0 )
			{
				currAddress++;
				continue;
			}

			// Instantiate and connect the CM_ClientSocket, closing any earlier one
			CloseConnection();
			theSocket = new CM_ClientSocket( );

			// An address that cannot be reached counts as not connected
			boolean reached = false;

			try
			{
				reached = theSocket.ConnectTo( testAddress, myTarget.GetCommonPort(), timeout );
			}
			catch ( CM_Exception e )
			{
				CM_Application.Dump( "CM_Connection: " + testAddress + " not reached: " + e );
			}

			if ( reached == false )
			{
				currAddress++;
				continue;
			}

			// Receive the response
			response = Receive();

			// A missing reply just moves on to the next address, with no extra skip.
			if ( response != null )
			{
				int responseType = response.GetType();

				switch( responseType )
				{
					case CM_PacketType.CMC_OK:
						connected = true;
						VersionPacket version = new VersionPacket();

						if ( response.GetData( version ) == true )
						{
							destinationVersion = version.GetVersion();
						}
						break;

					// From an even index, this also skips its odd partner, e.g. 0 goes next to 2.
					// From an odd index, it simply goes to the next address.
					case CM_PacketType.CMC_NodeIsNotPrimaryError:
						// On an even address, also skip the following address
						if ( currAddress % 2 == 0 )
						{
							currAddress++;
						}
						break;

					// Setting the last index makes the increment below end the loop.
					case CM_PacketType.CMC_NodeIsNotActiveError:
						// Stop trying the remaining addresses
						currAddress = maxAddresses - 1;
						break;

					// Always skips one more address regardless of parity, e.g. 1 goes next to 3.
					default:
						// All other cases also skip the following address
						currAddress++;
						break;
				}
			}

			// Move on to the next address
			currAddress++;
		}

		// If we were unable to connect clear the socket
		if ( connected == false )
		{
			// A failed Init closes and discards any socket set earlier, even one from a previous success.
			CloseConnection();
			theSocket = null;
		}

		return connected;
	}

	public CM_Packet Receive() throws CM_Exception
	{
		CM_Packet req = null;

		try
		{
			req = new CM_Packet();

			if ( req.Receive(theSocket) == false )
			{
				req = null;
			}
		}
		catch( CM_Exception e )
		{
			CM_Application.Dump( "Receive: " + e );
			throw e;
		}

		return req;
	}

	/*	Closes the socket and walks the address list again with Init. Returns false
		when none of the addresses connects.
	*/
	public boolean RestoreConnection()
	{
		CloseConnection();

		try
		{
			return Init();
		}
		catch ( CM_Exception e )
		{
			CM_Application.Dump( "RestoreConnection: " + e );
		}

		return false;
	}

	/**
	 * Returns the reply's packet type, or -1 when the send fails or no reply is read. CM_Exception
	 * is logged and rethrown.
	 */
	public int Send( CM_Packet packet ) throws CM_Exception
	{
		int response = CM_PacketType.CMC_Error;

		try
		{
			if ( packet.Send( theSocket, destinationVersion ) == true )
			{
				CM_Packet responsePkt = new CM_Packet();

				if ( responsePkt.Receive( theSocket ) == true )
				{
					response = responsePkt.GetType();
				}
			}
		}
		catch( CM_Exception ex )
		{
			CM_Application.Dump( "Send: " + ex );
			throw ex;
		}

		return( response );
	}

	/**
	 * Returns null when the reply cannot be read, but a packet of type -1 when the send itself
	 * fails.
	 */
	public CM_Packet SendReceive( CM_Packet request ) throws CM_Exception
	{
		try
		{
			if ( request.Send( theSocket, destinationVersion ) == true )
			{
				CM_Packet response = new CM_Packet();

				if ( response.Receive( theSocket ) == true )
				{
					return response;
				}
				return null;
			}
			return new CM_Packet( CM_PacketType.CMC_Error );
		}
		catch( CM_Exception ex )
		{
			CM_Application.Dump( "SendReceive: " + ex );
			throw ex;
		}
	}

	/**
	 * Errors are logged and reported as false, never thrown.
	 */
	public boolean SendAck()
	{
		try
		{
			CM_Packet ack = new CM_Packet();
	
			return ack.Send( theSocket, destinationVersion );
		}
		catch ( CM_Exception ex )
		{
			CM_Application.Dump( "SendAck: " + ex );
		}

		return false;
	}

	public boolean SendNack( int nackValue )
	{
		try
		{
			CM_Packet nack = new CM_Packet( nackValue );
	
			return nack.Send( theSocket, destinationVersion );
		}
		catch ( CM_Exception ex )
		{
			CM_Application.Dump( "SendNack: " + ex );
		}

		return false;
	}

	public long GetDestinationVersion()
	{
		return( destinationVersion );
	}

	public void SetTimeout( int to )
	{
		if ( theSocket != null ) theSocket.SetTimeout( to );
	}
	
	public void CloseConnection()
	{
		if ( theSocket != null ) theSocket.Close();
	}
}
