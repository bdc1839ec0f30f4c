package CM.CMAPI.Packets;

import CM.CMAPI.CM_Exception;
import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_PacketData;

/**
 * Necessary data for a RegisterForUnsolicitedNotification packet.
 */

public class RegisterForUnsolicitedNotificationPacket extends CM_PacketData
{
    /** Name of the component a message should be registered for. */
    private String component;

    /** Name of the message class to be registered for. */
    private String messageClass;

    /** Port to which notifications will be send. */
    private int port;

    /**
     * Instantiates a new register for unsolicited notification packet.
     */
    public RegisterForUnsolicitedNotificationPacket()
    {
    }

    /**
     * Instantiates a new register for unsolicited notification packet.
     *
     * @param component Name of the component a message should be registered for.
     * @param messageClass Name of the message class to be registered for.
     * @param newPort Port to which notifications will be send.
     */
    public RegisterForUnsolicitedNotificationPacket(String component, String messageClass,
            int newPort)
    {
        // The port is stored as an int but travels as a 16-bit field.
        this.component = component;
        this.messageClass = messageClass;
        this.port = newPort;
    }

    /**
     * The packet is decoded from the given stream. <br>
     *
     * The packet is decoded in this order: <br>
     * <code>
     * String with 16-bit length indicator Component name <br>
     * String with 16-bit length indicator Class name <br>
     * 16-bit Port <br>
     * </code>
     *
     * @param stream Stream that will be decoded.
     * @return Returns false, if an error occurred otherwise true.
     */
    public boolean Decode(CM_DataStream stream)
    {
        try
        {
            // The names must be read before the port, in the same order Encode writes them. If a
            // later read fails, the earlier fields already hold new values.
            this.component = stream.ReadString();
            this.messageClass = stream.ReadString();

            // The 16-bit field is unsigned, so ports above 32767 come back whole.
            this.port = stream.ReadShort() & 0xFFFF;
        }
        catch (CM_Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * The packet is encoded in the given buffer. <br>
     *
     * The packet is encoded in the same order as in Decode.
     *
     * @param stream Stream that will be used for encoding.
     * @return Returns false, if an error occurred otherwise true.
     */
    public boolean Encode(CM_DataStream stream)
    {
        if(stream.WriteString(this.component) == false)
            return false;
        if(stream.WriteString(this.messageClass) == false)
            return false;
        // Only the low 16 bits of the port are written, matching the short read in Decode and
        // GetShortSize in GetDataSize.
        if(stream.WriteShort((short)this.port) == false)
            return false;
        return true;
    }

    /**
     * Gets the name of the component the message should be registered for.
     *
     * @return name of the component.
     */
    public String GetComponent()
    {
        return component;
    }

    /**
     * Gets the name of the message class to be registered for.
     *
     * @return name of the message class.
     */
    public String GetMessageClass()
    {
        return messageClass;
    }

    /**
     * Gets the port to which notifications will be send.
     *
     * @return the port.
     */
    public int GetPort()
    {
        return port;
    }

    /**
     * Sets the name of the component the message should be registered for.
     *
     * @param component Name of the component the message should be registered
     *            for.
     */
    public void SetComponent(String component)
    {
        this.component = component;
    }

    /**
     * Sets the name of the message class to be registered for.
     *
     * @param messageClass Name of the message class.
     */
    public void SetMessageClass(String messageClass)
    {
        this.messageClass = messageClass;
    }

    /**
     * Sets the port to which notifications will be send.
     *
     * @param port the port.
     */
    public void SetPort(int port)
    {
        // Any int is accepted here, but only 16 bits of it are sent.
        this.port = port;
    }

    /**
     * Gets the length of the data in the packet.
     * The data is shown according to the size it will have when being encoded in
     * Java, not for when being sent over the network.
     *
     * @return Length of the object.
     */
    public int GetDataSize()
    {
        int dataSize = 0;

        /** component */
        dataSize += CM_DataStream.GetStringSize(component);

        /** messageClass */
        dataSize += CM_DataStream.GetStringSize(messageClass);

        /** port */
        dataSize += CM_DataStream.GetShortSize();

        return dataSize;
    }
}
