package CM.CMAPI.Packets;

import CM.CMAPI.CM_Envelope;
import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_PacketData;

/**
 * 
 * Packet for transferring a CM_Envelope.
 *
 */

public class EnvelopePacket extends CM_PacketData
{
	/** the envelope to transfer */
	private CM_Envelope envelope;
	
	/**
	 * Instantiates a new envelope packet.
	 */
	public EnvelopePacket() {
		// Decode fills this instance in place, so the default constructor must provide one.
		envelope = new CM_Envelope();
	}
	
	/**
	 * Instantiates a new envelope packet.
	 *
	 * @param envelope the envelope
	 */
	public EnvelopePacket(CM_Envelope envelope) {
		  // The caller's envelope is stored by reference; a later Decode overwrites its contents.
		  this.envelope = envelope;
	}
	
	/**
	 * Gets the envelope.
	 *
	 * @return the envelope
	 */
	public CM_Envelope GetEnvelope() {
	  // Returns the same envelope object, not a copy.
	  return envelope;
	}
	
	/**
	 * Sets the envelope.
	 *
	 * @param envelope the new envelope
	 */
	public void SetEnvelope(CM_Envelope envelope) {
	  this.envelope = envelope;
	}

	/**
	 * The object is decoded from the given stream. 
	 *
	 * @param stream Stream that will be decoded.
	 * @return Returns false, if an error occured otherwise true.
	 */
	public boolean Decode(CM_DataStream stream) {
	  if(!envelope.Decode(stream)) {
	    return false;
	  }
	  
	  return true;
	}

	/**
	 * The object is encoded in the given output stream. 
	 *
	 * @param stream Stream that will be used for encoding.
	 * @return Returns false, if an error occured otherwise true.
	 */
	public boolean Encode(CM_DataStream stream) {
	  if(!envelope.Encode(stream)) {
		  return false;
	  }
	  return true;
	}
	
	/**
	 * Gets the length of the data in the packet.
         * The data is shown according to the size it will have when being encoded in Java, 
         * not for when being sent over the network.
	 *
	 * @return Length of the object.
	 */
	public int GetDataSize() {
		// The packet adds no fields of its own, so its size is just the envelope's size.
		return envelope.GetDataSize();
	}

	/**
	 * Gets the length of the envelope on the stream, whose flags decide whether the numeric
	 * priority fields are written.
	 *
	 * @param stream the stream
	 * @return the data size on stream
	 */
	public int GetDataSizeOnStream(CM_DataStream stream) {
		return envelope.GetDataSizeOnStream(stream);
	}
}
