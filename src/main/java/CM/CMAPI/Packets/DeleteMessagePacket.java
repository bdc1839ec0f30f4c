package CM.CMAPI.Packets;

import CM.CMAPI.CM_Exception;
import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_PacketData;

/**
 * The Class DeleteMessagePacket.
 */
public class DeleteMessagePacket extends CM_PacketData
{
    /** The component name. */
    private String component;

    /** The message id. */
    private int uniqueID;

    /**
     * Instantiates a new delete message packet.
     */
    public DeleteMessagePacket()
    {
        // The component stays null here. The id defaults to 0 until it is set or decoded.
        this.uniqueID = 0;
    }

    /**
     * Instantiates a new delete message packet.
     *
     * @param component the component name
     * @param uniqueID the unique id
     */
    public DeleteMessagePacket(String component, int uniqueID)
    {
        this.component = component;
        this.uniqueID = uniqueID;
    }

    /**
     * The packet is decoded from the given stream. <br>
     *
     * The packet is decoded in this order: <br>
     * <code>
     * String with 16-bit length indicator Component name <br>
     * Unique ID <br>
     * </code>
     *
     * @param stream Stream that will be decoded.
     * @return Returns false, if an error occurred otherwise true.
     */
    public boolean Decode(CM_DataStream stream)
    {
        try
        {
            // The name must come first and the id second, the same order Encode writes them.
            this.component = stream.ReadString();
            // If this read fails, component has already been replaced.
            this.uniqueID = stream.ReadLong();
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
        if(stream.WriteString(component) == false)
            return false;
        // The id is written with WriteLong, and GetDataSize counts it with GetLongSize.
        if(stream.WriteLong(uniqueID) == false)
            return false;
        return true;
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
     * Gets the unique id.
     *
     * @return the unique id.
     */
    public int GetUniqueID()
    {
        return uniqueID;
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
     * Sets the unique id.
     *
     * @param uniqueID the new unique id
     */
    public void SetUniqueID(int uniqueID)
    {
        this.uniqueID = uniqueID;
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

        /** uniqueID */
        dataSize += CM_DataStream.GetLongSize();

        return dataSize;
    }
}
