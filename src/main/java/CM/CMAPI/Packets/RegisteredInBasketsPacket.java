/*
 * Carries an array of CM_RegisteredInBasket entries over a CM_DataStream as a 16-bit count
 * followed by each entry's own encoding. Decode rebuilds the array from the stream and sets it to
 * null on any failure. Encode writes the count taken from the current array length and then each
 * entry in order. GetDataSize adds one short to the entries' sizes and counts a null array as zero
 * entries.
 */
package CM.CMAPI.Packets;

import CM.CMAPI.CM_Exception;
import CM.CMAPI.CM_RegisteredInBasket;
import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_PacketData;

/**
 * The Class RegisteredInBasketsPacket.
 */
public class RegisteredInBasketsPacket extends CM_PacketData
{

    /** array with all the infos about registered baskets */
    private CM_RegisteredInBasket[] registeredInBaskets = null;

    /**
     * Returns the stored array itself, which is null until set or decoded and null again after a
     * failed Decode.
     */
    public CM_RegisteredInBasket[] GetRegisteredInBaskets()
    {
        return registeredInBaskets;
    }

    /**
     * Stores the caller's array reference without copying, so later changes to it show up in
     * Encode.
     */
    public void SetRegisteredInBaskets(CM_RegisteredInBasket[] registeredInBaskets)
    {
        this.registeredInBaskets = registeredInBaskets;
    }

    /**
     * Returns the data size according to the size in java
     * 
     */
    public int GetDataSize()
    {
        int dataSize = 0;

        /** nrOfBaskets */
        dataSize += CM_DataStream.GetShortSize();

        /** the registered baskets */
        if(this.registeredInBaskets != null)
            for(int i = 0; i < this.registeredInBaskets.length; i++)
                dataSize += this.registeredInBaskets[i].GetDataSize();

        return dataSize;
    }

    public boolean Decode(CM_DataStream stream)
    {
        try
        {
            // The 16-bit count sizes the array, and each entry then decodes from where the
            // previous one stopped.
            short n = stream.ReadShort();

            this.registeredInBaskets = new CM_RegisteredInBasket[n];
            
            for(int i = 0; i < n; ++i)
            {
                this.registeredInBaskets[i] = new CM_RegisteredInBasket();
                if(!this.registeredInBaskets[i].Decode(stream))
                {
                    // Dropping the partly filled array leaves callers with null rather than
                    // trailing empty entries.
                    this.registeredInBaskets = null;
                    return false;
                }
            }
            return true;
        }
        catch (CM_Exception e)
        {
            this.registeredInBaskets = null;
            return false;
        }
    }

    public boolean Encode(CM_DataStream stream)
    {
        // The length is written as a short, so three entries give a count of 3 followed by three
        // encodings.
        int n = this.registeredInBaskets.length;
        
        if(!stream.WriteShort((short)n))
            return false;
        for(int i = 0; i < n; ++i)
        {
            if(!this.registeredInBaskets[i].Encode(stream))
                return false;
        }
        return true;
    }

}
