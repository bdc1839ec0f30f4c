package CM.Common.System;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Utility class for TCP utilities with system-specific information.
 * <p>
 * This class provides the public settings (with default values) for the
 * following network objects (computers and services):
 * <ul>
 * <li>CM Instance Services
 * <li>Console
 * <li>Remote-Receiver
 * <li>CM Helpers
 * <li>CM Operator
 * </ul>
 * for each of which the <host,service,port> identification is indicated
 * <p>
 * A call like CM_TcpUtilities.GetHelperPort() returns the pre-established
 * setup constant (i.e. CM_HELPER_DEFAULT_PORT) when no service port is found.
 *
 */

public class CM_TcpUtilities {



	// ==========================================================================
	// Constants for system-specific customization (used system-wide)
	// ==========================================================================

	public final static String			CM_INSTANCE_HOST							= "CMInstance";

	public final static String			CM_INSTANCE_SERVICES_SERVICE				= "CMServices";
	public final static String			CM_INSTANCE_SERVICES_SERVICE_TYPE			= "tcp";
	/**
	 * Used whenever GetServicePort reports no port for this service.
	 */
	public final static int				CM_INSTANCE_SERVICES_DEFAULT_PORT			= 8000;

	public final static String			CM_INSTANCE_CONSOLE_SERVICE					= "CMConsole";
	public final static String			CM_INSTANCE_CONSOLE_SERVICE_TYPE			= "tcp";
	public final static int				CM_INSTANCE_CONSOLE_DEFAULT_PORT			= 8100;

	public final static String			CM_INSTANCE_REMOTE_RECEIVER_SERVICE			= "CMRemoteReceiver";
	public final static String			CM_INSTANCE_REMOTE_RECEIVER_SERVICE_TYPE	= "tcp";
	public final static int				CM_INSTANCE_REMOTE_RECEIVER_DEFAULT_PORT	= 8200;

	public final static String			CM_HELPER_SERVICE							= "CMHelper";
	public final static String			CM_HELPER_SERVICE_TYPE						= "tcp";
	public final static int				CM_HELPER_DEFAULT_PORT						= 8300;

	public final static String			CM_OPERATOR_SERVICE							= "CMOperator";
	public final static String			CM_OPERATOR_SERVICE_TYPE					= "tcp";
	public final static int				CM_OPERATOR_DEFAULT_PORT					= 8500;



	public final static int				BUFFER_LENGTH								= 1024;


	/**
	 * Returns the textual IP address for hostname. When the name does not resolve, it returns an
	 * empty string rather than null, so callers must test for "".
	 */
	public static String GetHostAddress(String hostname) {
		try {
			var inetAddress = InetAddress.getByName(hostname);
			return inetAddress.getHostAddress();
		} catch (UnknownHostException e) {
			CM_Application.Dump("GetHostAddress: " + e);
			return "";
		}
	}

	/**
	 * Looks the service up by its name or one of its aliases, and its type, in the system's
	 * services database. Returns -1, which makes callers use the default port, when it names no
	 * such service or cannot be read.
	 */
	public static int GetServicePort(String serviceName, String serviceType) {
		return GetServicePort(serviceName, serviceType, "/etc/services");
	}

	static int GetServicePort(String serviceName, String serviceType, String servicesFile) {
		try (var reader = new BufferedReader(new FileReader(servicesFile))) {
			String line;

			while ((line = reader.readLine()) != null) {
				// name port/type aliases... # comment
				var fields = line.replaceFirst("#.*", "").trim().split("\\s+");
				var portAndType = fields.length < 2 ? new String[0] : fields[1].split("/");

				if (portAndType.length == 2 && portAndType[1].equals(serviceType)) {
					for (int i = 0; i < fields.length; i++) {
						if (i != 1 && fields[i].equals(serviceName))
							return Integer.parseInt(portAndType[0]);
					}
				}
			}
		} catch (IOException | NumberFormatException e) {
			CM_Application.Dump("GetServicePort: " + e);
		}
		return -1;
	}

	/**
	 * Resolves the fixed name CM_INSTANCE_HOST, so the result depends on that name resolving on
	 * this machine.
	 */
	public static String GetInstanceAddress() {
		return GetHostAddress(CM_INSTANCE_HOST);
	}

	/**
	 * Yields 8000 when GetServicePort finds no port for the service.
	 */
	public static int GetInstanceServicesPort() {
		int serviceSocketValue;

		if ((serviceSocketValue = GetServicePort(CM_INSTANCE_SERVICES_SERVICE, CM_INSTANCE_SERVICES_SERVICE_TYPE)) != -1)
			return serviceSocketValue;
		else
			return CM_INSTANCE_SERVICES_DEFAULT_PORT;
	}

	/**
	 * Same fallback scheme. With the lookup returning -1, this yields 8100.
	 */
	public static int GetInstanceConsolePort() {
		int serviceSocketValue;

		if ((serviceSocketValue = GetServicePort(CM_INSTANCE_CONSOLE_SERVICE, CM_INSTANCE_CONSOLE_SERVICE_TYPE)) != -1)
			return serviceSocketValue;
		else
			return CM_INSTANCE_CONSOLE_DEFAULT_PORT;
	}

	/**
	 * Same fallback scheme. With the lookup returning -1, this yields 8200.
	 */
	public static int GetInstanceRemoteReceiverPort() {
		int serviceSocketValue;

		if ((serviceSocketValue = GetServicePort(CM_INSTANCE_REMOTE_RECEIVER_SERVICE, CM_INSTANCE_REMOTE_RECEIVER_SERVICE_TYPE)) != -1)
			return serviceSocketValue;
		else
			return CM_INSTANCE_REMOTE_RECEIVER_DEFAULT_PORT;
	}

	/**
	 * Same fallback scheme. With the lookup returning -1, this yields 8300.
	 */
	public static int GetHelperPort() {
		int serviceSocketValue;

		if ((serviceSocketValue = GetServicePort(CM_HELPER_SERVICE, CM_HELPER_SERVICE_TYPE)) != -1)
			return serviceSocketValue;
		else
			return CM_HELPER_DEFAULT_PORT;
	}

}
