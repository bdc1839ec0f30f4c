/*
 * Builds the client's helper and instance addresses, each with four slots and one port, from
 * built-in defaults. The constructor sets those defaults and then calls LoadConfiguration, which
 * tries an OS-specific folder, the user's home folder and the current directory, in that order.
 * The first CMClient.conf that opens is read line by line, and each name=value pair goes to
 * SetBasePort or SetAddress to overwrite the defaults. When an option repeats, the later line
 * wins. Callers read the results through the two getters.
 */
package CM.Common.Network;

import CM.Common.System.CM_Application;

public class CM_ClientConfiguration
{
	public final String CM_CLIENT_CONFIGURATION_FILE	= "CMClient.conf";
	public final String CM_CLIENT_CONFIGURATION_FOLDER	= "/opt/CMClient/";

	public final String CM_DEFAULT_INSTANCE_HOST		= "127.0.0.1";
	public final String CM_DEFAULT_HELPER_HOST			= "127.0.0.1";

	public final int	CM_DEFAULT_BASE_PORT			= 9000;

	public CM_ClientConfiguration()
	{
		// helperAddress is already built by its field initializer, which runs before this body.
		// Four slots are added because CM_Address.SetAddress ignores any index past the list, and
		// options write indexes 0 to 3.
		helperAddress.AddAddress( CM_DEFAULT_HELPER_HOST );
		helperAddress.AddAddress( "" );
		helperAddress.AddAddress( "" );
		helperAddress.AddAddress( "" );
		helperAddress.SetCommonPort( CM_DEFAULT_BASE_PORT + CM_Ports.CMC_HelperPortOffset );

		instanceAddress = new CM_Address();
		instanceAddress.AddAddress( CM_DEFAULT_INSTANCE_HOST );
		instanceAddress.AddAddress( "" );
		instanceAddress.AddAddress( "" );
		instanceAddress.AddAddress( "" );
		// Without a BasePort option the instance port is the bare base port, 9000, while
		// SetBasePort adds CMC_ServicesServerPortOffset to it.
		instanceAddress.SetCommonPort( CM_DEFAULT_BASE_PORT );

		LoadConfiguration();
	}

	public CM_Address GetHelperAddress()
	{
		return helperAddress;
	}

	public CM_Address GetInstanceAddress()
	{
		return instanceAddress;
	}

	private CM_Address		helperAddress = new CM_Address();
	private CM_Address		instanceAddress;

	public final String	BASE_PORT				= "BasePort";
	public final String	HELPER_ADDRESS			= "HelperAddress";
	public final String	HELPER_ADDRESS_A		= "HelperAddressA";
	public final String	INSTANCE_ADDRESS_1		= "InstanceAddress1";
	public final String	INSTANCE_ADDRESS_1A		= "InstanceAddress1A";
	public final String	INSTANCE_ADDRESS_2		= "InstanceAddress2";
	public final String	INSTANCE_ADDRESS_2A		= "InstanceAddress2A";

	private boolean LoadConfiguration()
	{
		String	path = null;

		// Try first the OS specific default folder
		if ( System.getProperty( "os.name" ).startsWith( "Windows", 0 ) )
		{
			String programFiles;

			programFiles = "C:\\Program Files";

			if ( programFiles != null )
			{
				path = programFiles + java.io.File.separator +
						"CMClient" +
						java.io.File.separator +
						CM_CLIENT_CONFIGURATION_FILE;
			}
		}
		else
		{
			path = CM_CLIENT_CONFIGURATION_FOLDER + CM_CLIENT_CONFIGURATION_FILE;
		}

		// The first file that opens ends the search, even if its lines fail to parse. Only a file
		// that cannot be opened falls through to the next location.
		if ( path != null && LoadConfiguration( path ) == true )
		{
			return true;
		}

		// Next look inside the home of the user
		String userhome;

		userhome = System.getProperty( "user.home" );

		if ( userhome != null )
		{
			String userfile;

			userfile = userhome + java.io.File.separator;
			userfile = userfile + CM_CLIENT_CONFIGURATION_FILE;

			if ( LoadConfiguration( userfile ) == true )
			{
				return true;
			}
		}

		// Finally check in the current directory
		if ( LoadConfiguration( CM_CLIENT_CONFIGURATION_FILE ) == true )
		{
			return true;
		}

		CM_Application.Dump( "CM client configuration file was not found: " );

		return false;
	}

	private boolean LoadConfiguration( String path )
	{
		java.io.FileReader		fileReader		= null;
		java.io.BufferedReader	bufferedReader	= null;
		String					line			= null;

		try
		{
			// Open the configuration file
			fileReader = new java.io.FileReader( path );
			bufferedReader = new java.io.BufferedReader( fileReader );

			CM_Application.Dump( "CM client configuration file was found at: " + path );

			// Each line is handled on its own, so a bad line is logged and skipped without
			// stopping the rest.
			while( ( ( line = bufferedReader.readLine() ) != null ) )
			{
				// Check for empty lines
				if ( line.length() == 0 )
				{
					continue;
				}

				// Parse the given line
				java.util.StringTokenizer tokenizer;
				String optionname;
				String optionvalue;

				// StringTokenizer drops empty tokens, so 'BasePort==9100' still gives two tokens,
				// while 'a=b=c' gives three and is rejected. A value can therefore never contain
				// '='. A line of only spaces gives one token and is logged.
				tokenizer = new java.util.StringTokenizer( line, "=", false );

				// All valid lines need to have an option name and an option value separated by an equal sign
				if ( tokenizer.countTokens() != 2 )
				{
					CM_Application.Dump( "Error reading (1) CM client configuration file: " + path );
					continue;
				}

				// If the option name or value are empty, the configuration is wrong
				optionname = tokenizer.nextToken().trim();
				optionvalue = tokenizer.nextToken().trim();

				if ( optionname.length() == 0 || optionvalue.length() == 0 )
				{
					CM_Application.Dump( "Error reading CM (2) client configuration file: " + path );
					continue;
				}

				// Check the option name
				if ( optionname.equalsIgnoreCase( BASE_PORT ) == true )
				{
					SetBasePort( optionvalue );
				}
				else if ( optionname.equalsIgnoreCase( HELPER_ADDRESS ) == true )
				{
					SetAddress( optionvalue, helperAddress, 0 );
				}
				else if ( optionname.equalsIgnoreCase( HELPER_ADDRESS_A ) == true )
				{
					SetAddress( optionvalue, helperAddress, 1 );
				}
				else if ( optionname.equalsIgnoreCase( INSTANCE_ADDRESS_1 ) == true )
				{
					SetAddress( optionvalue, instanceAddress, 0 );
				}
				else if ( optionname.equalsIgnoreCase( INSTANCE_ADDRESS_1A ) == true )
				{
					SetAddress( optionvalue, instanceAddress, 1 );
				}
				else if ( optionname.equalsIgnoreCase( INSTANCE_ADDRESS_2 ) == true )
				{
					SetAddress( optionvalue, instanceAddress, 2 );
				}
				else if ( optionname.equalsIgnoreCase( INSTANCE_ADDRESS_2A ) == true )
				{
					SetAddress( optionvalue, instanceAddress, 3 );
				}
				else
				{
					CM_Application.Dump( "Unknown option name: " + optionname );
				}
			} // While Still more lines
		}
		catch( java.io.FileNotFoundException e )
		{
			// Only a file that cannot be opened returns false. A read error partway through is
			// logged and still returns true, keeping the values already applied.
			return false;
		}
		catch( java.io.IOException e )
		{
			CM_Application.Dump( "Error reading (3) CM client configuration file: " + path );
		}
		finally
		{
			// bufferedReader stays null when the FileReader could not be created, so nothing is
			// closed in that case.
			if ( bufferedReader != null )
			{
				try
				{
					bufferedReader.close();
					fileReader.close();
				}
				catch( Throwable t )
				{
					// Nothing meaningful can be done here
				}
			}
		}

		return true;
	}

	private boolean SetBasePort( String optionvalue )
	{
		int port = 0;

		try
		{
			// A non-numeric value throws here before either port changes, leaves port at 0 and is
			// reported below. For example, '9100' sets the helper port to 9100 +
			// CMC_HelperPortOffset.
			port = Integer.parseInt( optionvalue );

			helperAddress.SetCommonPort( port + CM_Ports.CMC_HelperPortOffset );
			instanceAddress.SetCommonPort( port + CM_Ports.CMC_ServicesServerPortOffset );
		}
		catch( NumberFormatException e )
		{
			// Nothing to do here
		}

		if ( port <= 0 )
		{
			CM_Application.Dump( "Incorrect option value: '" + optionvalue + "' is not a valid TCP port!" );
			return false;
		}

		return true;
	}

	private boolean SetAddress( String optionvalue, CM_Address address, int addressIndex )
	{
		if ( optionvalue.length() == 0 )
		{
			CM_Application.Dump( "Incorrect option value: '" + optionvalue + "' is not a valid IP address!" );
			return false;
		}

		// The caller has already rejected empty values, and CM_Address silently ignores an index
		// past its list.
		address.SetAddress( optionvalue, addressIndex );

		return true;
	}
}
