package CM.Common.Network;

/**
 * The interface that defines what it takes for an object that is sent via
 * network to comply with.
 * 
 * 
 */
public interface CM_Serializable {
	/**
	 * Retrieves the size (in bytes) of the packet data object. In case of
	 * strings, the length of the string is returned as an integer.
	 */
	public int GetDataSize();

	/**
	 * Retrieves the size (in bytes) of the packet data object on the given
	 * stream.
	 */
	public int GetDataSizeOnStream(CM_DataStream stream);

	/**
	 * Decodes the content of the packet's buffer into a local object. The
	 * buffer in the method parameter has an internal cursor pointing to the
	 * current decoding position.
	 * 
	 * @param buffer
	 *            A data buffer to read the content.
	 */
	public boolean Decode(CM_DataStream buffer);

	/**
	 * Encodes the content of a local object into the packet's buffer.
	 * 
	 * @param buffer
	 *            A data buffer to write the content to.
	 */
	public boolean Encode(CM_DataStream buffer);

}
