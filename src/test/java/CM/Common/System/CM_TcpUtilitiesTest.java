/*
 * Checks how CM_TcpUtilities looks up a service port in a services file, by name or alias and by
 * protocol, and its default and host resolution when the system gives no entry.
 */
package CM.Common.System;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class CM_TcpUtilitiesTest
{
	@Test
	void theServicesFileGivesThePortOfANameOrAliasOfTheType() throws Exception
	{
		Path services = Files.createTempFile( "services", "" );
		// Lines have the form name port/protocol aliases. A # starts a comment, and blank lines
		// are skipped.
		Files.writeString( services, "# CMHelper 8000/tcp\n\nCMConsole 8101/udp\nCMConsole\t8102/tcp\n"
				+ "cm-helper 8301/tcp CMHelper HelperAlias  # the helper\n" );

		assertEquals( 8301, CM_TcpUtilities.GetServicePort( "cm-helper", "tcp", services.toString() ) );
		assertEquals( 8301, CM_TcpUtilities.GetServicePort( "HelperAlias", "tcp", services.toString() ) );
		assertEquals( 8102, CM_TcpUtilities.GetServicePort( "CMConsole", "tcp", services.toString() ) );
		// CMHelper appears only as an alias on the tcp line and in a comment, so asking for udp
		// gives -1. A missing file also gives -1.
		assertEquals( -1, CM_TcpUtilities.GetServicePort( "CMHelper", "udp", services.toString() ) );
		assertEquals( -1, CM_TcpUtilities.GetServicePort( "CMHelper", "tcp", services + ".missing" ) );
	}

	@Test
	void aServiceTheSystemDoesNotNameGetsItsDefaultPortAndHostNamesResolve()
	{
		// The instance remote receiver is not named in this system's services, so its default port
		// comes back.
		assertEquals( CM_TcpUtilities.CM_INSTANCE_REMOTE_RECEIVER_DEFAULT_PORT, CM_TcpUtilities.GetInstanceRemoteReceiverPort() );
		assertEquals( "127.0.0.1", CM_TcpUtilities.GetHostAddress( "localhost" ) );
	}
}
