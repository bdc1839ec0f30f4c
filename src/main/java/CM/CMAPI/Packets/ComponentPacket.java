package CM.CMAPI.Packets;

import CM.CMAPI.CM_Exception;
import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_PacketData;

/**
 * The Class ComponentPacket.
 */
public class ComponentPacket extends CM_PacketData
{
    /** The component name. */
    private String component;

    /**
     * Instantiates a new component packet.
     *
     * @param component the component name
     */
    public ComponentPacket(String component)
    {
        // There is no no-argument constructor, so a name (possibly null) must be given before
        // Decode replaces it.
        this.component = component;
    }

    /**
     * Gets the component name.
     *
     * @return the component name
     */
    String GetComponent()
    {
        // The getter and setter are package-private, so only classes in CM.CMAPI.Packets can use
        // them.
        return component;
    }

    /**
     * Sets the component name.
     *
     * @param component the new component name
     */
    void SetComponent(String component)
    {
        this.component = component;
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

        return dataSize;
    }

    /**
     * Decodes this packet and its contents.
     *
     * @param stream the stream to decode
     * @return true if decoding succeeded
     */
    public boolean Decode(CM_DataStream stream)
    {
        try
        {
            // On failure the old name is kept.
            component = stream.ReadString();
        }
        catch (CM_Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * Encodes this packet and its contents.
     *
     * @param stream the stream to encode
     * @return true if encoding succeeded
     */
    public boolean Encode(CM_DataStream stream)
    {
        if(stream.WriteString(component) == false)
            return false;

        return true;
    }
}
