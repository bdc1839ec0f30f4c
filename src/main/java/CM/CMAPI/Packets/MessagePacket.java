package CM.CMAPI.Packets;

import CM.CMAPI.CM_Message;
import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_PacketData;

/**
 * The Class MessagePacket.
 */
public class MessagePacket extends CM_PacketData
{
    /** message. */
    private CM_Message message;

    /**
     * Instantiates a new message packet.
     */
    public MessagePacket()
    {
        // Decode fills this message in place, so the default constructor creates one.
        message = new CM_Message();
    }

    /**
     * Instantiates a new message packet.
     *
     * @param message the CM_Message which has to be transferred in this packet
     */
    public MessagePacket(CM_Message message)
    {
        // The message is stored by reference; Decode changes the caller's object.
        this.message = message;
    }

    /**
     * Get the length of the packet.
     *
     * @return the data size
     */
    public int GetDataSize()
    {
        return 0;
    }

    /**
     * Get the length of the packet on the stream.
     *
     * @param stream the stream
     * @return the data size on stream
     */
    public int GetDataSizeOnStream(CM_DataStream stream)
    {
        // The length is taken from the message for this particular stream.
        return message.GetDataSizeOnStream(stream);
    }

    /**
     * Decodes this packet and its contents.
     *
     * @param stream the stream to decode
     * @return true if decoding succeeded
     */
    public boolean Decode(CM_DataStream stream)
    {
        // The packet has no fields of its own; its layout is exactly the message's layout.
        return message.Decode(stream);
    }

    /**
     * Encodes this packet and its contents.
     *
     * @param stream the stream to encode
     * @return true if encoding succeeded
     */
    public boolean Encode(CM_DataStream stream)
    {
        return message.Encode(stream);
    }

    /**
     * @return the message
     */
    public CM_Message GetMessage()
    {
        return message;
    }

    /**
     * Sets the message.
     *
     * @param message the new message
     */
    public void SetMessage(CM_Message message)
    {
        this.message = message;
    }
}
