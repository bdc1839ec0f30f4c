/*
 * Message addressing and delivery header, serialized through CM_DataStream in a fixed order:
 * sender, receiver count, receiver names, priority, timeout and transfer mode. A numeric priority
 * and a second-level priority follow only when the stream reports GetNumericPriorityNeeded.
 * Decode, Encode and GetDataSizeOnStream all branch on that same stream flag, so the three must
 * change together. A numeric priority of -1 marks it unset. On streams without the numeric fields,
 * Encode folds a set numeric priority into the coarse normal or high code.
 */
package CM.CMAPI;

import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_Serializable;
import CM.Common.System.CM_Application;

public class CM_Envelope implements CM_Serializable
{
	private String[] receivers; // array of receiver names
	private short priority;
	/**
	 * Starts at -1, meaning unset. Encode only uses it to override priority when it is 0 or more.
	 */
	private short numeric_priority;
	private long second_level_priority;
	private long destination_version;
	private String sender; // string
	private int timeout;
	private short transferMode; // enum

	public CM_Envelope()
	{
		this.priority = CME_MessagePriority.CMC_NormalPriority;
		this.receivers = new String[0];
		this.sender = "";
		this.timeout = 0;
		this.transferMode = CME_TransferMode.CMC_OneWay;
		this.numeric_priority = -1;
		this.second_level_priority = 0;
		this.destination_version = 0;
	}

	/**
	 * Clones the receivers array, so element changes in one envelope's array do not show in the
	 * other; the strings themselves are shared.
	 */
	public CM_Envelope(CM_Envelope theEnvelope)
	{
		this.sender = theEnvelope.sender;
		this.receivers = theEnvelope.receivers.clone();
		this.priority = theEnvelope.priority;
		this.timeout = theEnvelope.timeout;
		this.transferMode = theEnvelope.transferMode;
		this.numeric_priority = theEnvelope.numeric_priority;
		this.second_level_priority = theEnvelope.second_level_priority;
		this.destination_version = theEnvelope.destination_version;
	}

	/* (non-Javadoc)
	 * @see CM.Common.Network.CM_Serializable#Decode(CM.Common.Network.CM_DataStream)
	 */
	public boolean Decode(CM_DataStream theStream)
	{
		boolean result = true;

		try
		{
			this.sender = theStream.ReadString();

			// Read the receivers

			short numberOfReceivers = theStream.ReadShort();

			// A negative count goes to the catch below and Decode returns false. sender keeps its
			// newly read value, because fields are not restored on failure.
			if (numberOfReceivers < 0)
			{
				throw new CM_Exception("Invalid number of receivers: " + numberOfReceivers);
			}

			this.receivers = new String[numberOfReceivers];

			for (int ix = 0; ix < numberOfReceivers; ++ix)
			{
				this.receivers[ix] = theStream.ReadString();
			}

			this.priority = theStream.ReadShort();
			this.timeout = theStream.ReadLong();
			this.transferMode = theStream.ReadShort();
			
			// Must mirror Encode: the two extra fields are on the stream only when it needs them.
			if (theStream.GetNumericPriorityNeeded())
			{
				this.numeric_priority = theStream.ReadShort();
				this.second_level_priority = theStream.ReadLong();
			}
		}
		catch (CM_Exception e)
		{
			CM_Application.Dump("Decode: " + e);
			result = false;
		}

		return (result);
	}

	/* (non-Javadoc)
	 * @see CM.Common.Network.CM_Serializable#Encode(CM.Common.Network.CM_DataStream)
	 */
	public boolean Encode(CM_DataStream theStream)
	{
		short theSize;
		boolean result = true;
		boolean numericPriorityNeeded = theStream.GetNumericPriorityNeeded();

		// Sender

		if (!theStream.WriteString(this.sender))
		{
			result = false;
		}
		else
		{
			// Receivers

			theSize = (short) this.receivers.length;

			if (!theStream.WriteShort(theSize))
			{
				result = false;
			}
			else
			{
				// On the first failed receiver write the loop stops and the whole priority block
				// below is skipped.
				for (int ix = 0; ix < theSize; ++ix)
				{
					if (!theStream.WriteString(this.receivers[ix]))
					{
						result = false;
						break;
					}
				}
			}
		}

		if (result)
		{
			short used_priority = this.priority;
			
			// Streams without numeric priority get it mapped onto normal/high
			if (this.numeric_priority >= 0 && !numericPriorityNeeded)
			{
				// Example: numeric_priority 70 is sent as high (1), while 50 or 0 is sent as
				// normal (0). The default -1 skips this branch.
				if (this.numeric_priority > 50)
				{
					used_priority = CME_MessagePriority.CMC_HighPriority;
				}
				else
				{
					used_priority = CME_MessagePriority.CMC_NormalPriority;
				}
					
			}
			
			// When the stream carries numeric priority, or none is set, the stored coarse priority
			// goes out unchanged.
			if (!theStream.WriteShort(used_priority))
			{
				result = false;
			}
			else if (!theStream.WriteLong(this.timeout))
			{
				result = false;
			}
			else if (!theStream.WriteShort(this.transferMode))
			{
				result = false;
			}
			else if (numericPriorityNeeded)
			{
				if (!theStream.WriteShort(this.numeric_priority))
				{
					result = false;
				}
				else if (!theStream.WriteLong((int)this.second_level_priority))
				{
					result = false;
				}	
			}
		}

		return (result);
	}

	/* (non-Javadoc)
	 * @see CM.Common.Network.CM_Serializable#GetDataSizeOnStream(CM.Common.Network.CM_DataStream)
	 */
	public int GetDataSizeOnStream(CM_DataStream theStream)
	{
		// Sums the same fields in Encode's order. Example with one receiver and no numeric
		// priority: string(sender) + short + string(receiver) + short + long + short.
		int theSize = 0;

		theSize += CM_DataStream.GetStringSize(this.sender);
		theSize += CM_DataStream.GetShortSize();

		int arraySize = this.receivers.length;

		for (int ix = 0; ix < arraySize; ++ix)
		{
			theSize += CM_DataStream.GetStringSize(this.receivers[ix]);
		}

		theSize += CM_DataStream.GetShortSize();
		theSize += CM_DataStream.GetLongSize();
		theSize += CM_DataStream.GetShortSize();
		
		if (theStream.GetNumericPriorityNeeded())
		{
			theSize += CM_DataStream.GetShortSize();
			theSize += CM_DataStream.GetLongSize();
		}
		
		return (theSize);
	}

	public int GetDataSize()
	{
		// Counts the two numeric-priority fields unconditionally, so unlike GetDataSizeOnStream
		// its result does not depend on any stream's mode.
		int theSize = 0;

		theSize += CM_DataStream.GetStringSize(this.sender);
		theSize += CM_DataStream.GetShortSize();

		int arraySize = this.receivers.length;

		for (int ix = 0; ix < arraySize; ++ix)
		{
			theSize += CM_DataStream.GetStringSize(this.receivers[ix]);
		}

		theSize += CM_DataStream.GetShortSize();
		theSize += CM_DataStream.GetLongSize();
		theSize += CM_DataStream.GetShortSize();
		theSize += CM_DataStream.GetShortSize();
		theSize += CM_DataStream.GetLongSize();
		return (theSize);
	}

	/**
	 * @return Returns the priority.
	 */
	public short GetPriority()
	{
		return priority;
	}

	/**
	 * @return Returns the receivers.
	 */
	public String[] GetReceivers()
	{
		// Returns the internal array, not a copy.
		return receivers;
	}

	/**
	 * @return Returns the sender.
	 */
	public String GetSender()
	{
		return sender;
	}

	/**
	 * @return Returns the timeout.
	 */
	public int GetTimeout()
	{
		return timeout;
	}

	/**
	 * @return Returns the transferMode.
	 */
	public short GetTransferMode()
	{
		return transferMode;
	}

	/**
	 * @param priority The priority to set.
	 */
	public void SetPriority(short priority)
	{
		this.priority = priority;
	}
	
	/**
	 * Returns -1 when no numeric priority has been set.
	 */
	public short GetNumericPriority()
	{
		return this.numeric_priority;
	}
	
	public void SetNumericPriority(short priority)
	{
		this.numeric_priority = priority;
	}
	
	public long GetSecondLevelPriority()
	{
		return this.second_level_priority;
	}
	
	public void SetSecondLevelPriority(long priority)
	{
		this.second_level_priority = priority;
	}
	
	/**
	 * @param receivers The receivers to set.
	 */
	public void SetReceivers(String[] receivers)
	{
		// Stores the caller's array itself; only the copy constructor clones.
		this.receivers = receivers;
	}

	/**
	 * @param sender The sender to set.
	 */
	public void SetSender(String sender)
	{
		this.sender = sender;
	}

	/**
	 * @param timeout The timeout to set.
	 */
	public void SetTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	/**
	 * @param transferMode The transferMode to set.
	 */
	public void SetTransferMode(short transferMode)
	{
		this.transferMode = transferMode;
	}
}
