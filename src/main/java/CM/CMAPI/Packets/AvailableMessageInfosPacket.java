package CM.CMAPI.Packets;

import CM.CMAPI.CM_Exception;
import CM.CMAPI.CM_Message;
import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_PacketData;

/**
 *
 * AvailableMessageInfosPacket data, used to transfer information
 * from module to module
 *
 */
public class AvailableMessageInfosPacket extends CM_PacketData
{
    /** list of available message infos */
    protected CM_Message[] availableMessageInfos;

    /**
     * Instantiates a new available message infos packet.
     */
    public AvailableMessageInfosPacket()
    {
        // assign default
        availableMessageInfos = new CM_Message[0];
    }

    /**
     * Gets the available message infos.
     *
     * @return the available message infos
     */
    public CM_Message[] GetAvailableMessageInfos()
    {
        return availableMessageInfos;
    }

    /**
     * Sets the available message infos.
     *
     * @param ami the new available message infos
     */
    public void SetAvailableMessageInfos(CM_Message[] ami)
    {
        // The caller's array is cloned, so later changes to it do not affect this packet. The
        // clone is shallow, so the CM_Message elements are still shared. A null argument throws
        // here.
        availableMessageInfos = ami.clone();
    }

    /**
     * Gets the data size according to the size in java
     *
     * @return the data size
     */
    public int GetDataSize()
    {
        int dataSize = 0;

        /** number of messages */
        dataSize += CM_DataStream.GetShortSize();

        /** messages */
        for(int i = 0; i < availableMessageInfos.length; i++)
            dataSize += availableMessageInfos[i].GetDataSize();

        return dataSize;
    }

    /**
     * Gets the data size on the stream, so that each message and its attachments are counted
     * the way they are encoded there.
     *
     * @param stream the stream
     * @return the data size on stream
     */
    public int GetDataSizeOnStream(CM_DataStream stream)
    {
        int dataSize = CM_DataStream.GetShortSize();

        for(int i = 0; i < availableMessageInfos.length; i++)
            dataSize += availableMessageInfos[i].GetDataSizeOnStream(stream);

        return dataSize;
    }

    /**
     * The message infos are decoded from the given buffer. <br>
     *
     * The packet is decoded in this order: <br>
     * <code>
     * 16-bit number of message infos <br>
     * serialized message infos <br>
     * </code>
     *
     * @param stream the stream
     * @return true, if successful
     */
    public boolean Decode(CM_DataStream stream)
    {
        try
        {
            // read number of message infos
            short nrAMIs = stream.ReadShort();

            // A count of zero gives an empty array, like the one the constructor sets.
            availableMessageInfos = new CM_Message[nrAMIs];
            for(int i = 0; i < nrAMIs; i++)
            {
                availableMessageInfos[i] = new CM_Message();

                // decode single available message info
                if(availableMessageInfos[i].Decode(stream) == false)
                {
                    // After a failed Decode the field is null, not the empty default from the
                    // constructor.
                    availableMessageInfos = null;
                    return false;
                }
            }
        }
        catch (CM_Exception e)
        {
            availableMessageInfos = null;
            return false;
        }

        return true;
    }

    /**
     * The message infos are encoded into the given buffer. <br>
     *
     * The packet is encoded in the same order as in Decode.
     *
     * @param stream the stream
     * @return true, if successful
     */
    public boolean Encode(CM_DataStream stream)
    {
        // write number of message infos
        short nrAMIs = (short)availableMessageInfos.length;
        // The count is written as a short; the array length must fit in a short to be read back
        // the same.
        if(stream.WriteShort(nrAMIs) == false)
            return false;

        for(int i = 0; i < nrAMIs; i++)
        {
            // encode single available message info
            if(availableMessageInfos[i].Encode(stream) == false)
                return false;
        }

        return true;
    }
}
