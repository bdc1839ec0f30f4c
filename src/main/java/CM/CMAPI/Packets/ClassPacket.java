package CM.CMAPI.Packets;

import CM.CMAPI.CM_Exception;
import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_PacketData;

/**
 * The Class ClassPacket.
 */
public class ClassPacket extends CM_PacketData
{
    /** The component name. */
    private String component;

    /** The message class name. */
    private String myClass;

    /**
     * Instantiates a new class packet.
     */
    public ClassPacket()
    {
        // Both names stay null until they are set or decoded.
        super();
    }

    /**
     * Instantiates a new class packet.
     *
     * @param component the component name
     * @param myClass the message class
     */
    public ClassPacket(String component, String myClass)
    {
        super();
        this.component = component;
        this.myClass = myClass;
    }

    /**
     * The component name is decoded from the given buffer. <br>
     *
     * The component name is decoded in this order: <br>
     * <code>
     * (String with 16 bit length indicator) component name <br>
     * (String with 16 bit length indicator) message class name
     * </code>
     *
     * @param stream the stream to decode from.
     * @return true, if successful
     */
    public boolean Decode(CM_DataStream stream)
    {
        try
        {
            // Component must come before the class name, matching Encode. If the second read
            // fails, component already holds the new value.
            component = stream.ReadString();
            myClass = stream.ReadString();
        }
        catch (CM_Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * The component name is encoded into the given buffer. <br>
     *
     * The component name is encoded in the same order as in Decode.
     *
     * @param stream the stream to encode to.
     * @return true, if successful
     */
    public boolean Encode(CM_DataStream stream)
    {
        if(stream.WriteString(component) == false)
            return false;
        if(stream.WriteString(myClass) == false)
            return false;
        return true;
    }

    /**
     * Gets the message class name.
     *
     * @return message class name.
     */
    public String GetClass()
    {
        // Returns the class name in the packet, not a Java class.
        return myClass;
    }

    /**
     * Gets the component name.
     *
     * @return the component name.
     */
    public String GetComponent()
    {
        return component;
    }

    /**
     * Sets the component name.
     *
     * @param component the new component name
     */
    public void SetComponent(String component)
    {
        this.component = component;
    }

    /**
     * Sets the message class name.
     *
     * @param messageClass the new message class name
     */
    public void SetClass(String messageClass)
    {
        this.myClass = messageClass;
    }

    /**
     * Gets the data size according to the size in java
     *
     * @return the data size
     */
    public int GetDataSize()
    {
        int dataSize = 0;

        /** component */
        dataSize += CM_DataStream.GetStringSize(component);

        /** myClass */
        dataSize += CM_DataStream.GetStringSize(myClass);

        // This is the sum of both string sizes, each including its length field.
        return dataSize;
    }
}
