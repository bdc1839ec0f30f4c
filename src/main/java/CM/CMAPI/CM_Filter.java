package CM.CMAPI;

import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_Serializable;
import CM.Common.System.CM_Application;

public class CM_Filter implements CM_Serializable {
	private String sender;					// string
	private String receiver;				// string
	private String theClass;				// string
	private int    uniqueID;
	private short  type;
	private int    transactionID;
	
	/** Creates a new instance of CM_Filter */
	public CM_Filter()
	{
		this.sender = "";
		this.receiver = "";
		this.theClass = "";
		this.uniqueID = 0;
		this.type = -1;
		this.transactionID = 0;
	}
	
	public CM_Filter(CM_Filter filter)
	{
		this.sender = filter.sender;
		this.receiver = filter.receiver;
		this.theClass = filter.theClass;
		this.uniqueID = filter.uniqueID;
		this.type = filter.type;
		this.transactionID = filter.transactionID;
	}
	public boolean Decode(CM_DataStream theStream) {
		boolean result = true;

		try
		{
			this.sender = theStream.ReadString();
			this.receiver = theStream.ReadString();
			this.theClass = theStream.ReadString();
			this.uniqueID = theStream.ReadLong();
			this.type = theStream.ReadShort();
			this.transactionID = theStream.ReadLong();
		}
		catch (CM_Exception e)
		{
			CM_Application.Dump("Decode: " + e);
			result = false;
		}
		return(result);
	}

	public boolean Encode(CM_DataStream theStream) {
		boolean result = true;

		if (!theStream.WriteString(this.sender))
		{
			result = false;
		}
		else if (!theStream.WriteString(this.receiver))
		{
			result = false;
		}
		else if (!theStream.WriteString(this.theClass))
		{
			result = false;
		}
		else if (!theStream.WriteLong(this.uniqueID))
		{
			result = false;
		}
		else if (!theStream.WriteShort(this.type))
		{
			result = false;
		}
		else if (!theStream.WriteLong(this.transactionID))
		{
			result = false;
		}

		return(result);
	}
	
	/**
	 * @return Returns the sender.
	 */
	public String GetSender()
	{
		return sender;
	}
	/**
	 * @param sender The sender to set.
	 */
	public void SetSender(String sender)
	{
		this.sender = sender;
	}
	/**
	 * @return Returns the receiver.
	 */
	public String GetReceiver()
	{
		return receiver;
	}
	/**
	 * @param receiver The receiver to set.
	 */
	public void SetReceiver(String receiver)
	{
		this.receiver = receiver;
	}
	/**
	 * @return Returns the theClass.
	 */
	public String GetClass()
	{
		return theClass;
	}
	/**
	 * @param theClass The theClass to set.
	 */
	public void SetClass(String theClass)
	{
		this.theClass = theClass;
	}
	/**
	 * @return Returns the uniqueID.
	 */
	public int GetUniqueID()
	{
		return uniqueID;
	}
	/**
	 * @param uniqueID The uniqueID to set.
	 */
	public void SetUniqueID(int uniqueID)
	{
		this.uniqueID = uniqueID;
	}
	/**
	 * @return Returns the type.
	 */
	public short GetType()
	{
		return type;
	}
	/**
	 * @param type The type to set.
	 */
	public void SetType(short type)
	{
		this.type = type;
	}
	/**
	 * @return Returns the transactionID.
	 */
	public int GetTransactionID()
	{
		return transactionID;
	}
	/**
	 * @param transactionID The transactionID to set.
	 */
	public void SetTransactionID(int transactionID)
	{
		this.transactionID = transactionID;
	}
	public int GetDataSizeOnStream(CM_DataStream theStream) {
		return GetDataSize();
	}
	public int GetDataSize() {
		int theSize = 0;

		theSize += CM_DataStream.GetStringSize(this.sender);
		theSize += CM_DataStream.GetStringSize(this.receiver);
		theSize += CM_DataStream.GetStringSize(this.theClass);
		theSize += CM_DataStream.GetLongSize();
		theSize += CM_DataStream.GetShortSize();
		theSize += CM_DataStream.GetLongSize();
		return (theSize);
	}
}
