package CM.Common.Network;

/**
 * Implements general port offsets used for communication with other
 * applications.
 * 
 */
public interface CM_Ports {
	// CM services.
	public static final int CMC_ServicesServerPortOffset = 0;

	// Console.
	public static final int CMC_ConsolePortOffset = 1;

	// RemoteReceiver.
	public static final int CMC_RemoteReceiverPortOffset = 2;
	public static final int CMC_InstancePortCount = 3;

	// Helper.
	public static final int CMC_HelperPortOffset = 3;

	// Operator HMI.
	public static final int CMC_OperatorHMIPortOffset = 4;
}
