package CM.CMAPI.Packets;

import CM.CMAPI.CM_Exception;
import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_PacketData;

/**
 * The Class RegisterInBasketPacket.
 *
 * Contains necessary information to register an In Basket.
 *
 */

public class RegisterInBasketPacket extends CM_PacketData
{

    /** The component name. */
    private String component;

    /** The file class name. */
    private String fileClass;

    /** The inBasket name. */
    private String inBasket;

    /**
     * Instantiates a new RegisterInBasketPacket.
     */
    public RegisterInBasketPacket()
    {
        // All three names stay null until they are set or decoded.
        super();
    }

    /**
     * Instantiates a new RegisterInBasketPacket.
     *
     * @param component Name of the component for which an In Basket will be registered
     * @param fileClass Name of the file class
     * @param inBasket Name of InBasket
     */
    public RegisterInBasketPacket(String component, String fileClass, String inBasket)
    {
        super();
        this.component = component;
        this.fileClass = fileClass;
        this.inBasket = inBasket;
    }

    /**
     * Get the name of the component.
     *
     * @return the component name
     */
    public String GetComponent()
    {
        return component;
    }

    /**
     * Get the name of the file class.
     *
     * @return the file class name
     */
    public String GetFileClass()
    {
        return fileClass;
    }

    /**
     * Function to get inBasket name.
     *
     * @return the inBasket name
     */
    public String GetInBasket()
    {
        return inBasket;
    }

    /**
     * Set the name of the component.
     *
     * @param comp the comp name
     */
    public void SetComponent(String comp)
    {
        this.component = comp;
    }

    /**
     * Set the name of the file class.
     *
     * @param clazz the class name
     */
    public void SetFileClass(String clazz)
    {
        this.fileClass = clazz;
    }

    /**
     * Function to set inBasket Name.
     *
     * @param inBasket the inBasket name
     */
    public void SetInBasket(String inBasket)
    {
        this.inBasket = inBasket;
    }

    /**
     * Gets the data size according to the size in java
     *
     * @return the data size
     */
    public int GetDataSize()
    {
        // The size is three strings, each counted with its length field, in the same order Encode
        // writes them.
        int dataSize = 0;

        /** component */
        dataSize += CM_DataStream.GetStringSize(component);

        /** fileClass */
        dataSize += CM_DataStream.GetStringSize(fileClass);

        /** inBasket */
        dataSize += CM_DataStream.GetStringSize(inBasket);

        return dataSize;
    }

    /**
     * The packet is decoded from the given stream.
     * 
     * @param stream Stream that will be decoded.
     * @return Returns false, if an error occurred otherwise true.
     */
    public boolean Decode(CM_DataStream stream)
    {
        try
        {
            // The order must be component, then file class, then in-basket, exactly as Encode
            // writes them. A failure after the first read leaves the earlier fields replaced.
            component = stream.ReadString();
            fileClass = stream.ReadString();
            inBasket = stream.ReadString();

        }
        catch (CM_Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * The packet is encoded in the given buffer.
     *
     * @param stream Stream that will be used for encoding.
     * @return Returns false, if an error occurred otherwise true.
     */
    public boolean Encode(CM_DataStream stream)
    {

        // Each string carries its own length, so an empty name still writes its length field.
        if(stream.WriteString(component) == false)
            return false;
        if(stream.WriteString(fileClass) == false)
            return false;
        if(stream.WriteString(inBasket) == false)
            return false;

        return true;
    }
}
