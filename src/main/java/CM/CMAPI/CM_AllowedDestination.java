/*
 * Record of three strings: message class, destination and sender. They are encoded and decoded
 * through CM_DataStream in that order. Its size does not depend on the stream, so
 * GetDataSizeOnStream defers to GetDataSize.
 */
package CM.CMAPI;

import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_Serializable;

public class CM_AllowedDestination implements CM_Serializable
{
	/**
	 * All three fields start null and change only through the setters or Decode.
	 */
	private String			messageClass;			// string
	private String			destination;			// string
	private String			sender;					// string

	/**
	 * @return Returns the destination.
	 */
	public String GetDestination()
	{
		return destination;
	}
	/**
	 * @param destination The destination to set.
	 */
	public void SetDestination(String destination)
	{
		this.destination = destination;
	}
	/**
	 * @return Returns the messageClass.
	 */
	public String GetMessageClass()
	{
		return messageClass;
	}
	
	/**
	 * @param messageClass The messageClass to set.
	 */
	public void SetMessageClass(String messageClass)
	{
		this.messageClass = messageClass;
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
	public int GetDataSizeOnStream(CM_DataStream theStream) {
		return GetDataSize();
	}
	public int GetDataSize() {
		int theSize = 0;

		theSize += CM_DataStream.GetStringSize(messageClass);
		theSize += CM_DataStream.GetStringSize(destination);
		theSize += CM_DataStream.GetStringSize(sender);
		
		return (theSize);
	}
	/**
	 * A read failure returns false without logging, and fields read before the failure keep their
	 * new values.
	 */
	public boolean Decode(CM_DataStream theStream) {
		boolean result = true;
		
		try
		{
			messageClass = theStream.ReadString();
			destination = theStream.ReadString();
			sender = theStream.ReadString();
		}
		catch (CM_Exception e)
		{
			result = false;
		}
		
		return (result);
	}
	public boolean Encode(CM_DataStream theStream) {
		boolean result = true;
		
		// Stops at the first failed write, so later strings are not attempted.
		if (!theStream.WriteString(messageClass))
		{
			result = false;
		}
		else if (!theStream.WriteString(destination))
		{
			result = false;
		}
		else if (!theStream.WriteString(sender))
		{
			result = false;
		}
		
		return (result);
	}
}
