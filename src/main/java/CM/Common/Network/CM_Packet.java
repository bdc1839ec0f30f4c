package CM.Common.Network;

import CM.CMAPI.CM_Exception;
import CM.Common.System.CM_Application;
import CM.Common.System.CM_ClientSocket;

import java.io.ByteArrayOutputStream;

/**
 * The low-level definition of the Packet.
 * 
 */
public class CM_Packet {
	public static final long MIN_PRIORITY_VERSION = 40003L;
	public static final long MIN_UDPTRASNFER_VERSION = 40004L;
	private static final int Magic = 1234567890;
	private static final int Version1000 = 0x01000000;
	private static final int Version1001 = 0x01000001; // 64 Bit length
	private static final int Version1002 = 0x01000002; // 64 Bit length and numeric
														// priority
	private static final int Version1003 = 0x01000003; // 64 Bit length and numeric
														// priority and UDP transfer
	private static final int ReceivePieceSize = 65536;
	private int type;
	CM_DataStream data;
	private long senderVersion;

	/**
	 * Constructs a new Packet object instance.
	 * 
	 */
	public CM_Packet() throws CM_Exception {
		type = 0;
		data = new CM_DataStream();
		senderVersion = 0L;
	}

	/**
	 * Constructs a new Packet object instance.
	 * 
	 * @param theType
	 *            See CM_PacketType for details on types.
	 */
	public CM_Packet(int theType) throws CM_Exception {
		type = theType;
		data = new CM_DataStream();
		senderVersion = 0L;
	}

	/**
	 * Constructs a new Packet object instance.
	 * 
	 * @param theType
	 *            See CM_PacketType for details on types.
	 * @param maxBufferSize
	 *            maximum size of the buffer associated with the instance being
	 *            constructed.
	 */
	public CM_Packet(int theType, int maxBufferSize) throws CM_Exception {
		type = theType;
		data = new CM_DataStream(maxBufferSize);
		senderVersion = 0L;
	}

	public long GetSenderVersion() {
		return senderVersion;
	}

	/**
	 * Decodes the content of the packet's buffer into a
	 * CM_PacketData object. The type of the CM_PacketData object must
	 * match the package type specified in the instance of the CM_Packet
	 * itself.
	 * 
	 * @param packetData
	 *            A CM_PacketData object to read the content of the buffer
	 *            into.
	 */
	public boolean GetData(CM_PacketData packetData) {
		data.Rewind();

		if (packetData.Decode(data) == false) {
			CM_Application.Dump("CM_Packet.GetData: packetData.Decode(data) failed! (type = " + type + ")");
			return false;
		}

		if (data.GetPosition() != data.GetDataLength()) {
			CM_Application.Dump("CM_Packet.GetData: not all buffer content has been used! (type = " + type + ")");
			CM_Application.Dump("CM_Packet.GetData: " + data.GetPosition() + " " + data.GetDataLength());
			return false;
		}

		return true;
	}

	/**
	 * Retrieves the type of the CM_Packet. The type is set to the
	 * index of one of the packet types defined in class CM_PacketType.
	 */
	public int GetType() {
		return type;
	}

	/**
	 * Receives the CM_Packet over the wire (on the given connected
	 * CM_ClientSocket).
	 * 
	 * @return true if the operation was successful, false otherwise.
	 */
	public boolean Receive(CM_ClientSocket theSocket) throws CM_Exception {
		try {
			CM_DataStream headerBuffer = new CM_DataStream(4 * CM_DataStream.GetLongSize());
			int magic = 0;
			int version = 0;
			int receivedDataLength = 0;

			if (theSocket.Receive(headerBuffer.GetDataBuffer(), headerBuffer.GetDataLength()) == false) {
				return false;
			}

			magic = headerBuffer.ReadLong();

			if (magic != Magic) {
				return false;
			}

			version = headerBuffer.ReadLong();

			if (version != Version1000 && version != Version1001 && version != Version1002 && version != Version1003) {
				return false;
			}

			type = headerBuffer.ReadLong();
			receivedDataLength = headerBuffer.ReadLong();

			if (receivedDataLength < 0) {
				CM_Application.Dump("CM_Packet.Receive: invalid data length " + receivedDataLength + " (type = " + type + ")");
				return false;
			}

			data.Initialize();

			if (version != Version1000) {
				// set data length as exceeding Int32
				data.SetInt64Needed(true);
			}

			if (version == Version1002) {
				// set numeric priority needed right after de-serialization
				data.SetNumericPriorityNeeded(true);
				senderVersion = MIN_PRIORITY_VERSION;
			}

			if (version == Version1003) {
				data.SetUdpInfoNeeded(true);
				data.SetNumericPriorityNeeded(true);
				senderVersion = MIN_UDPTRASNFER_VERSION;
			}

			// The data is taken in pieces, so that memory is held only for data that has arrived
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			byte[] piece = new byte[Math.min(receivedDataLength, ReceivePieceSize)];

			while (received.size() < receivedDataLength) {
				int amount = Math.min(piece.length, receivedDataLength - received.size());

				if (theSocket.Receive(piece, amount) == false) {
					return false;
				}
				received.write(piece, 0, amount);
			}

			data.SetDataLength(receivedDataLength);

			if (data.GetDataLength() != receivedDataLength) {
				CM_Application.Dump(
						"CM_Packet.Receive: data.SetDataLength(receivedDataLength) failed! (type = " + type + ")");
				return false;
			}

			if (receivedDataLength > 0) {
				System.arraycopy(received.toByteArray(), 0, data.GetDataBuffer(), 0, receivedDataLength);
			}
			return true;
		} catch (CM_Exception e) {
			CM_Application.Dump(e.toString());
			throw e;
		}
	}

	/**
	 * Sends the CM_Packet over the wire (on the given connected CM_ClientSocket
	 * instance).
	 * 
	 * @return true if the operation was successful, false otherwise.
	 */
	public boolean Send(CM_ClientSocket theSocket, long companionVersion) throws CM_Exception {
		try {
			int version = (data.GetInt64Needed() == false) ? Version1000 : Version1001;

			if (companionVersion >= MIN_PRIORITY_VERSION || data.GetNumericPriorityNeeded()) {
				version = Version1002;
			}
			if (companionVersion >= MIN_UDPTRASNFER_VERSION || data.GetUdpInfoNeeded()) {
				version = Version1003;
			}

			CM_DataStream headerBuffer = new CM_DataStream(4 * CM_DataStream.GetLongSize());

			if (headerBuffer.WriteLong(Magic) == false) {
				return false;
			}

			if (headerBuffer.WriteLong(version) == false) {
				return false;
			}

			if (headerBuffer.WriteLong(type) == false) {
				return false;
			}

			if (headerBuffer.WriteLong(data.GetDataLength()) == false) {
				return false;
			}

			if (theSocket.Send(headerBuffer.GetDataBuffer(), headerBuffer.GetDataLength()) == false) {
				return false;
			}

			return theSocket.Send(data.GetDataBuffer(), data.GetDataLength());
		} catch (CM_Exception e) {
			CM_Application.Dump(e.toString());
			throw e;
		}
	}

	/**
	 * Encodes the content of a CM_PacketData object into the packet's
	 * buffer. Calling this method internally resizes the packet's buffer to
	 * match the size of the data object. As stated above, the type of the
	 * CM_PacketData object must match the type specified for the packet
	 * itself.
	 * 
	 * @param packetData
	 *            The CM_PacketData object whose content is to be
	 *            written into the packet's buffer.
	 */
	public boolean SetData(CM_PacketData packetData, long companionVersion) {
		data.Initialize();

		if (companionVersion >= MIN_PRIORITY_VERSION) {
			data.SetNumericPriorityNeeded(true);
		}

		int size = packetData.GetDataSizeOnStream(data) + data.GetLongOrInt64ExtraSize();

		data.SetDataLength(size);

		if (data.GetDataLength() != size) {
			CM_Application.Dump("CM_Packet.SetData: data.SetDataLength(size) failed! (type = " + type + ")");
			return false;
		}

		data.Rewind();

		if (packetData.Encode(data) == false) {
			CM_Application.Dump("CM_Packet.SetData: packetData.Encode(data) failed! (type = " + type + ")");
			return false;
		}

		if (data.GetPosition() != data.GetDataLength()) {
			CM_Application.Dump("CM_Packet.SetData: not all buffer content has been used! (type = " + type + ")");
			CM_Application.Dump("CM_Packet.SetData: " + data.GetPosition() + " " + data.GetDataLength());
			return false;
		}

		return true;
	}

	/**
	 * Changes the type of the packet. Often used after an instance of a
	 * CM_Packet is obtained through inbound connection (before it is
	 * actually fetched) to set the proper type for it.
	 * 
	 * @param newType
	 *            The new type of the CM_Packet.
	 */
	public void SetType(int newType) {
		type = newType;
	}

}
