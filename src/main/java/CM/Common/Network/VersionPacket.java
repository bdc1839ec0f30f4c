package CM.Common.Network;

import CM.CMAPI.CM_Exception;

public class VersionPacket extends CM_PacketData {

	private static final long CURRENT_VERSION = 40004L;
	private long version;

	/**
	 * Constructs a new VersionPacket object instance carrying the current
	 * version.
	 */
	public VersionPacket() {
		version = CURRENT_VERSION;
	}

	public long GetVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	/**
	 * Retrieves the size (in bytes) of the packet data object.
	 */
	public int GetDataSize() {
		int size = 0;

		size += CM_DataStream.GetLongSize();

		return size;
	}

	public boolean Decode(CM_DataStream buffer) {
		try {
			if (buffer.GetDataLength() > 0) {
				version = buffer.ReadLong();
			} else {
				version = 0;
			}
			return true;
		} catch (CM_Exception e) {
			version = 0;
			return false;
		}
	}

	public boolean Encode(CM_DataStream buffer) {
		if (buffer.WriteLong((int) version) == false) {
			return false;
		}

		return true;
	}
}
