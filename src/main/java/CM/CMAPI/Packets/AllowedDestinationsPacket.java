package CM.CMAPI.Packets;

import CM.CMAPI.CM_AllowedDestination;
import CM.CMAPI.CM_Exception;
import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_PacketData;

/**
 *
 * Message that carries a list of CM_AllowedDestination objects
 *
 */

public class AllowedDestinationsPacket extends CM_PacketData
{

    /** list of CM_AllowedDestination objects */
    private CM_AllowedDestination[] allowedDestinations= null;

    /**
     * The list starts as null; GetDataSize and Encode then treat the packet as having zero
     * destinations.
     */
    public AllowedDestinationsPacket()
    {
    }
    /**
     * Get the length of the data in the packet.
     *
     * @return the size
     */
    public int GetDataSize()
    {
        int dataSize= 0;

        // The 16-bit count is always counted, even when the list is null, because Encode always
        // writes it.
        dataSize+= CM_DataStream.GetShortSize();

        if (allowedDestinations != null)
        {
            int n= allowedDestinations.length;
            for (int i= 0; i < n; ++i)
            {
                dataSize+= allowedDestinations[i].GetDataSize();
            }
        }

        return dataSize;
    }

    /**
     * The allowed destinations are decoded from the given buffer. <br>
     *
     * The packet is decoded in this order: <br>
     * <code>
     * Number of allowed destinations <br>
     * Allowed destinations <br>
     * </code>
     *
     * @param stream the stream to decode from.
     * @return true, if successful
     */
    public boolean Decode(CM_DataStream stream)
    {
        try
        {
            short nrDestinations= stream.ReadShort();


            // A count of zero gives an empty array, not null.
            allowedDestinations= new CM_AllowedDestination[nrDestinations];
            for (int i= 0; i < nrDestinations; ++i)
            {
                allowedDestinations[i]= new CM_AllowedDestination();
                if (!allowedDestinations[i].Decode(stream))
                {
                    // If any element fails to decode, the whole list is dropped, so callers see
                    // either a full list or null.
                    allowedDestinations= null;
                    return false;
                }
            }

            return true;

        }
        catch (CM_Exception e)
        {
            allowedDestinations= null;
            return false;
        }
    }

    /**
     * The allowed destinations are encoded in the given buffer. <br>
     *
     * The packet is encoded in the same order as in Decode. <br>
     *
     * @param stream the stream to encode to.
     * @return true, if successful
     */
    public boolean Encode(CM_DataStream stream)
    {
        // A null list goes out as count 0, which Decode reads back as an empty array.
        if (allowedDestinations != null)
        {
            int nrDestinations= allowedDestinations.length;
            // The length goes on the wire as a short, so it must fit in that range to round-trip.
            if (!stream.WriteShort((short)nrDestinations))
                return false;

            for (int i= 0; i < nrDestinations; ++i)
            {
                if (!allowedDestinations[i].Encode(stream))
                    return false;
            }
        }
        else
        {
            if (!stream.WriteShort((short)0))
                return false;
        }

        return true;
    }

    /**
     * get the list of destination objects
     * @return list of destination objects
     */
    public CM_AllowedDestination[] GetAllowedDestinations()
    {
        // Returns the internal array itself; it is null before any Decode and after a failed
        // Decode.
        return allowedDestinations;
    }



}
