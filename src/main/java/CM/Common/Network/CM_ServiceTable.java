package CM.Common.Network;

/*
 * Class to be used for resolution of service type to port number
 */
public class CM_ServiceTable {

	/* Singleton instance of this class */
	private static CM_ServiceTable theOneAndOnlyInstance = null;

	/** Default Constructor */
	CM_ServiceTable() {
	}

	/*
	 * Returns the shared instance of the CM_ServiceTable class (never created,
	 * so this is currently null)
	 */
	CM_ServiceTable GetTheInstance() {
		return theOneAndOnlyInstance;
	}

	/** Add Service and its port resolution (currently does nothing) */
	public void AddService(String serviceName, int port) {
	}

	/** Resolves the port of a service (currently always 0) */
	public int GetServicePort(String serviceName) {
		return 0;
	}

}
