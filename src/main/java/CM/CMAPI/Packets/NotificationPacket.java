package CM.CMAPI.Packets;

import CM.CMAPI.CM_Exception;
import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_PacketData;

/**
 *
 * Data for a CM_NOTIFICATION packet.
 *
 */

public class NotificationPacket extends CM_PacketData
{
    /**
     * Name of the component a message is unsolicited notificated for.
     */
    private String component;

    /**
     * Name of the message class a unsolicited notification was registered for.
     */
    private String messageClass;

    /**
     * Unique ID of the message a notification will be send for.
     */
    private int uniqueID;

    /**
     * The packet is decoded from the given stream.
     *
     * @param stream the stream
     * @return true, if successful
     */
    public boolean Decode(CM_DataStream stream)
    {
        // With no constructor, both names start null and uniqueID starts at 0.
        try
        {
            // The order must be component, then message class, then id, the same as Encode. A
            // failure partway leaves the earlier fields already replaced.
            this.component = stream.ReadString();
            this.messageClass = stream.ReadString();
            this.uniqueID = stream.ReadLong();
        }
        catch (CM_Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * The packet is encoded in the given stream in the same order as in Decode.
     *
     * @param stream
     *            Stream that will be used for encoding. Represents an array of
     *            bytes that could be sent via network, for example, Sockets,
     *            directly.
     * @return Returns false, if an error occurred otherwise true.
     */
    public boolean Encode(CM_DataStream stream)
    {
        // Each write can fail; returning at once leaves the stream with only part of the packet.
        if(stream.WriteString(this.component) == false)
            return false;
        if(stream.WriteString(this.messageClass) == false)
            return false;
        if(stream.WriteLong(this.uniqueID) == false)
            return false;

        return true;
    }

    /**
     * Gets the name of the component a message is notificated for.
     *
     * @return name of the component a message is notificated for.
     */
    public String GetComponent()
    {
        return component;
    }

    /**
     * Gets the name of the message class a unsolicited notification was
     * registered for unsolicited notification.
     *
     * @return name of the message class a unsolicited notification was
     *         registered for
     */
    public String GetMessageClass()
    {
        return messageClass;
    }

    /**
     * Gets the unique ID of the message notification will be send for.
     *
     * @return unique ID of the message notification will be send for.
     */
    public int GetUniqueID()
    {
        return uniqueID;
    }

    /**
     * Sets the name of the component a message is unsolicited notificated for.
     *
     * @param component Name of the component a message is unsolicited
     *            notificated for.
     */
    public void SetComponent(String component)
    {
        this.component = component;
    }

    /**
     * Sets the name of the message class a unsolicited notification was
     * registered for unsolicited notification.
     *
     * @param messageClass Name of the message class a unsolicited notification was
     *            registered for.
     */
    public void SetMessageClass(String messageClass)
    {
        this.messageClass = messageClass;
    }

    /**
     * Sets the unique ID of the message notification will be send for.
     *
     * @param uniqueID The unique ID of the message notification will be send
     *            for.
     */
    public void SetUniqueID(int uniqueID) {
	this.uniqueID = uniqueID;
    }

    /*
     * @see CM.Common.Network.CM_PacketData#GetDataSize()
     */
    public int GetDataSize()
    {
        // The size is two strings, each with its length field, plus one long, which mirrors
        // Encode.
        int dataSize = 0;

        /** component */
        dataSize += CM_DataStream.GetStringSize(component);

        /** messageClass */
        dataSize += CM_DataStream.GetStringSize(messageClass);

        /** uniqueID */
        dataSize += CM_DataStream.GetLongSize();

        return dataSize;
    }

}
