package CM.CMAPI.Packets;

import CM.CMAPI.CM_Exception;
import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_PacketData;

/**
 *
 * Implements a packet that transfers the unique ID and the transaction ID
 * of a message.
 *
 */
public class MessageInfoPacket extends CM_PacketData
{

    /** unique id of the message */
    private int uniqueID;

    /** transaction id of the message */
    private int transactionID;

    /**
     * Instantiates a new message info packet.
     */
    public MessageInfoPacket()
    {
        // Both ids stay at Java's default of 0 until they are set or decoded.
        super();
    }

    /**
     * Instantiates a new message info packet.
     * @param uniqueID the unique ID of the message.
     * @param transactionID the transaction ID of the message.
     *
     */
    public MessageInfoPacket(int uniqueID, int transactionID)
    {
        super();
        this.uniqueID = uniqueID;
        this.transactionID = transactionID;
    }

    /**
     * The packet is decoded from the given stream. <br>
     *
     * The packet is decoded in this order: <br>
     * <code>
     * Unique ID <br>
     * Transaction ID <br>
     * </code>
     *
     * @param stream Stream that will be decoded .
     * @return Returns false, if an error occured otherwise true.
     */
    public boolean Decode(CM_DataStream stream)
    {
        try
        {
            // The unique id must be read before the transaction id. If the second read fails, the
            // unique id is already updated.
            this.uniqueID = stream.ReadLong();
            this.transactionID = stream.ReadLong();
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
     * @return Returns false, if an error occured otherwise true.
     */
    public boolean Encode(CM_DataStream stream)
    {
        // This keeps the Decode order: unique id first, then transaction id.
        if(stream.WriteLong(this.uniqueID) == false)
            return false;
        if(stream.WriteLong(this.transactionID) == false)
            return false;
        return true;
    }

    /**
     * Gets the length of the data in the packet.
     * The data is shown according to the size it will have when being encoded in Java,
     * not for when being sent over the network.
     *
     * @return Length of the object.
     */
    public int GetDataSize()
    {
        // Two long fields, so the result is twice GetLongSize.
        int dataSize = 0;

        /** uniqueID */
        dataSize += CM_DataStream.GetLongSize();

        /** transactionID */
        dataSize += CM_DataStream.GetLongSize();

        return dataSize;
    }

    /**
     * Set the unique ID.
     * @param uniqueID the unique ID.
     */
    public void SetUniqueID(int uniqueID)
    {
        this.uniqueID = uniqueID;
    }

    /**
     * Get the unique ID of the message.
     * @return the unique ID.
     */
    public int GetUniqueID()
    {
        return this.uniqueID;
    }

    /**
     * Get the Transaction ID of the message.
     * @return the transaction ID.
     */
    public int GetTransactionID()
    {
        return this.transactionID;
    }

    /**
     * Set the Transaction ID of the message.
     * @param transactionID the transaction ID.
     */
    public void SetTransactionID(int transactionID)
    {
        this.transactionID = transactionID;
    }

}
