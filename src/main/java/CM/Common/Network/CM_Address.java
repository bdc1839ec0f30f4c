/*
 * Keeps an ordered list of address strings that all share one port. Only AddAddress adds slots,
 * SetAddress replaces an existing slot, and reading outside the list returns an empty string.
 */
package CM.Common.Network;

public class CM_Address
{
	private java.util.Vector addresses;
	private int port;

	public CM_Address()
	{
		addresses = new java.util.Vector( 10, 10 );
		port = 0;
	}

	public boolean equals( CM_Address addr )
	{
		// Overloads rather than overrides Object.equals. It is true only when each side holds
		// exactly one address and those two strings match.
		return( this.GetAddressCount() == 1 && addr.GetAddressCount() == 1 &&
				this.GetAddress(0).equals( addr.GetAddress(0) ) );
	}

	public void AddAddress( String addr )
	{
		addresses.addElement( addr );
	}
	
	public int GetAddressCount() 
	{
		return( addresses.size() );
	}

	public String GetAddress()
	{
		return( GetAddress( 0 ) );
	}
	
	public String GetAddress( int index )
	{
		String retblock = "";
		
		if ( index >= 0 && index < addresses.size() )
		{
			retblock = (String)addresses.elementAt( index );
		}	
		
		return ( retblock );
	}
	
	public void SetAddress( String addr )
	{
		SetAddress( addr, 0 );
	}
	
	public void SetAddress( String addr, int index )
	{
		if ( ! (index >= 0 && index < addresses.size()) )
		{
			return;
		}	

		addresses.setElementAt( addr, index );
	}
	
	public int GetCommonPort()
	{
		return ( port );
	}
	
	public void SetCommonPort( int newport )
	{
		port = newport;
	}
}
