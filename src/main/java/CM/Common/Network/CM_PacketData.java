package CM.Common.Network;

/**
 * The base class for all objects that are sent via network.
 * 
 */
public abstract class CM_PacketData implements CM_Serializable {

	/**
	 * Retrieves the size (in bytes) of the packet data object. In case of
	 * strings, the length of the string is returned as an integer.
	 */
	public int GetDataSizeOnStream(CM_DataStream stream) {
		return GetDataSize();
	}
}
