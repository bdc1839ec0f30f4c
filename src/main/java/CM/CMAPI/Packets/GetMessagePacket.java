package CM.CMAPI.Packets;

import CM.CMAPI.CM_Exception;
import CM.CMAPI.CM_Filter;
import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_PacketData;

/**
 * The Class GetMessagePacket.
 */
public class GetMessagePacket extends CM_PacketData
{

    /** The name of the Component to get messages from. */
    private String component;

    /** The filter that defines the messages to get. */
    private CM_Filter filter;

    /** The timeout for getting a message. */
    private int timeout;

    /**
     * Instantiates a new get message packet.
     */
    public GetMessagePacket()
    {
        // Decode writes into this filter in place, so it must exist before Decode is called.
        this.filter = new CM_Filter();
        this.timeout = 0;
    }

    /**
     * Instantiates a new get message packet.
     * 
     * @param component the name of the component
     * @param filter the filter
     * @param timeout the timeout
     */
    public GetMessagePacket(String component, CM_Filter filter, int timeout)
    {
        this.component = component;
        // The filter is kept by reference; decoding this packet changes the caller's filter.
        this.filter = filter;
        this.timeout = timeout;
    }

    /**
     * The object is decoded from the given stream.
     *
     * @param stream Stream that will be decoded.
     * @return Returns false, if an error occurred otherwise true.
     */
    public boolean Decode(CM_DataStream stream)
    {
        // There are separate try blocks because filter.Decode reports failure by return value, not
        // by CM_Exception.
        try
        {
            this.component = stream.ReadString();
        }
        catch (CM_Exception e)
        {
            return false;
        }
        if(!this.filter.Decode(stream))
            return false;

        try
        {
            // The timeout comes last, after the filter, matching Encode. On failure the earlier
            // fields keep their new values.
            this.timeout = stream.ReadLong();
        }
        catch (CM_Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * The object is encoded in the given output stream.
     *
     * @param stream Stream that will be used for encoding.
     * @return Returns false, if an error occurred otherwise true.
     */
    public boolean Encode(CM_DataStream stream)
    {
        if(stream.WriteString(this.component) == false)
            return false;
        if(!this.filter.Encode(stream))
            return false;
        if(stream.WriteLong(this.timeout) == false)
            return false;
        return true;
    }

    /**
     * Gets the name of the component that the message should be taken from.
     *
     * @return name of the component
     */
    public String GetComponent()
    {
        return this.component;
    }

    /**
     * Gets the filter.
     *
     * @return the filter that defines the messages to get
     */
    public CM_Filter GetFilter()
    {
        return filter;
    }

    /**
     * Timeout value for getting a message.
     *
     * @return Timeout value
     */
    public int GetTimeout()
    {
        return this.timeout;
    }

    /**
     * Determine the data size according to the size in java
     * @see CM.Common.Network.CM_PacketData#GetDataSize()
     */
    public int GetDataSize()
    {
        // The size is the component string, plus the filter's own size, plus one long, in the same
        // order as Encode.
        int dataSize = 0;

        /** component */
        dataSize += CM_DataStream.GetStringSize(component);

        /** filter */
        dataSize += filter.GetDataSize();

        /** timeout */
        dataSize += CM_DataStream.GetLongSize();

        return dataSize;
    }
}
