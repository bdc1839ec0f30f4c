/*
 * Full message record: an envelope, a raw body, file attachments and header fields, serialized
 * through CM_DataStream in that order. Decode first decodes the envelope, then reads a body size
 * that must fit in the bytes left on the stream, then the body. It then reads a short attachment
 * count with each CM_File, and finally the class, unique ID, type, transaction ID and sent string.
 * Encode writes the same sequence, and GetDataSizeOnStream sums it using the stream's options. The
 * copy constructor deep-copies the envelope, body and attachments.
 */
package CM.CMAPI;

import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_Serializable;
import CM.Common.System.CM_Application;

public class CM_Message implements CM_Serializable {
	private CM_Envelope						envelope; // CM_Envelope
	/**
	 * Kept apart from body.length; Encode and GetDataSizeOnStream use this value, not the array
	 * length.
	 */
	private int bodySize;
	private byte[] body;
	private CM_File[]						attachments; // array of CM_File

	private String	theClass;				// string
	private int		uniqueID;
	private short	type;					// enum CME_MessageType
	private int		transactionID;
	private String	sent;					// string

	public CM_Message()
	{
		this.envelope = new CM_Envelope();
		this.bodySize = 0;
		this.body = new byte[0];
		this.attachments = new CM_File[0];
		this.theClass = "";
		this.uniqueID = 0;
		this.type = CME_MessageType.CMC_NormalMessage;
		this.transactionID = 0;
		this.sent = "";
	}
	
	public CM_Message(CM_Message theMessage)
	{
		this.envelope = new CM_Envelope(theMessage.envelope);
		this.bodySize = theMessage.bodySize;
		this.body = theMessage.body.clone();

		// If the source array is null, the copy's attachments field stays null, because this
		// constructor assigns no default.
		if (theMessage.attachments != null)
		{
			this.attachments = new CM_File[theMessage.attachments.length];
			
			for (int ix = 0; ix < theMessage.attachments.length; ++ix)
			{
				this.attachments[ix] = new CM_File(theMessage.attachments[ix]);
			}
		}

		this.theClass = theMessage.theClass;
		this.uniqueID = theMessage.uniqueID;
		this.type = theMessage.type;
		this.transactionID = theMessage.transactionID;
		this.sent = theMessage.sent;
	}
	
	public boolean Decode(CM_DataStream theStream)
	{
		boolean result = true;
		// body stays null until the size check passes and the array is allocated, so a failed
		// Decode can leave it null.
		this.body = null;

		try
		{
			if (!this.envelope.Decode(theStream))
			{
				result = false;
			}
			else
			{
				this.bodySize = theStream.ReadLong();

				// Example: with 100 bytes of data and position 40, at most 60 is accepted. A size
				// of 61 or -1 throws, and Decode returns false.
				if (this.bodySize < 0 || this.bodySize > theStream.GetDataLength() - theStream.GetPosition())
				{
					throw new CM_Exception("Invalid body size: " + this.bodySize);
				}

				this.body = new byte[this.bodySize];

				if (!theStream.ReadBytes(this.body, this.bodySize))
				{
					result = false;
				}
				else
				{
					short numberOfFiles = theStream.ReadShort();

					if (numberOfFiles < 0)
					{
						throw new CM_Exception("Invalid number of attachments: " + numberOfFiles);
					}

					this.attachments = new CM_File[numberOfFiles];

					for (int ix = 0; ix < numberOfFiles; ++ix)
					{
						this.attachments[ix] = new CM_File();

						// A failed attachment stops the loop and skips the trailing header fields;
						// fields decoded earlier keep their new values.
						if (!this.attachments[ix].Decode(theStream))
						{
							result = false;
							break;
						}
					}

					if (result)
					{
						this.theClass = theStream.ReadString();
						this.uniqueID = theStream.ReadLong();
						this.type = theStream.ReadShort();
						this.transactionID = theStream.ReadLong();
						this.sent = theStream.ReadString();
					}
				}
			}
		}
		catch (CM_Exception e)
		{
			CM_Application.Dump("Decode: " + e);
			result = false;
		}

		return result;
	}

	public boolean Encode(CM_DataStream theStream)
	{
		short theSize;
		boolean result = true;

		// Envelope

		if (!this.envelope.Encode(theStream))
		{
			result = false;
		}
		else if (!theStream.WriteLong(this.bodySize))
		{
			result = false;
		}
		else if (!theStream.WriteBytes(this.body, this.bodySize))
		{
			result = false;
		}
		else
		{
			// Attachments

			theSize = (short) this.attachments.length;

			if (!theStream.WriteShort(theSize))
			{
				result = false;
			}
			else
			{
				// The first failed attachment write ends the loop and skips the trailing header
				// fields.
				for (int ix = 0; ix < theSize; ++ix)
				{
					if (!this.attachments[ix].Encode(theStream))
					{
						result = false;
						break;
					}
				}
			}

			if (result)
			{
				if (!theStream.WriteString(this.theClass))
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
				else if (!theStream.WriteString(this.sent))
				{
					result = false;
				}
			}
		}

		return result;
	}
		
	
	/**
	 * @return Returns the attachments.
	 */
	public CM_File[] GetAttachments()
	{
		return attachments;
	}
	/**
	 * @return Returns the body.
	 */
	public byte[] GetBody()
	{
		return body;
	}
	/**
	 * @return Returns the bodySize.
	 */
	public int GetBodySize()
	{
		return bodySize;
	}
	/**
	 * @return Returns the theClass.
	 */
	public String GetClass()
	{
		return theClass;
	}
	public int GetDataSize() {
		return 0;
	}
	public int GetDataSizeOnStream(CM_DataStream theStream)
	{
		int theSize = 0;

		// Measured against the same stream, because the envelope's length depends on the stream's
		// numeric-priority setting; each attachment is measured the same way.
		theSize += this.envelope.GetDataSizeOnStream(theStream);
		theSize += CM_DataStream.GetLongSize();
		theSize += this.bodySize;
		theSize += CM_DataStream.GetShortSize();

		int arraySize = this.attachments.length;
		for (int ix = 0; ix < arraySize; ++ix)
		{
			theSize += this.attachments[ix].GetDataSizeOnStream(theStream);
		}

		theSize += CM_DataStream.GetStringSize(this.theClass);
		theSize += CM_DataStream.GetLongSize();
		theSize += CM_DataStream.GetShortSize();
		theSize += CM_DataStream.GetLongSize();
		theSize += CM_DataStream.GetStringSize(this.sent);
		return theSize;
	}
	/**
	 * @return Returns the envelope.
	 */
	public CM_Envelope GetEnvelope()
	{
		return envelope;
	}
	/**
	 * @return Returns the sent.
	 */
	public String GetSent()
	{
		return sent;
	}
	/**
	 * @return Returns the transactionID.
	 */
	public int GetTransactionID()
	{
		return transactionID;
	}
	/**
	 * @return Returns the type.
	 */
	public short GetType()
	{
		return type;
	}
	/**
	 * @return Returns the uniqueID.
	 */
	public long GetUniqueID()
	{
		// Widens the int unique ID to long.
		return uniqueID;
	}
	
	/**
	 * @param attachments The attachments to set.
	 */
	public void SetAttachments(CM_File[] attachments)
	{
		// Stores the caller's array as is. Encode and GetDataSizeOnStream read its length, so it
		// must be non-null.
		this.attachments = attachments;
	}
	/**
	 * @param theSize The body size to set.
	 * @param theBody The body to set.
	 */
	public void SetBody(int theSize, byte[] theBody)
	{
		this.body = theBody;
		// theSize is stored as given; the copy below takes all of theBody whatever theSize is.
		this.bodySize = theSize;
		
		// Keep a private copy of theBody
		
		this.body = new byte[theBody.length];
		
		System.arraycopy(theBody, 0, this.body, 0, theBody.length);
	}
	/**
	 * @param envelope The envelope to set.
	 */
	public void SetEnvelope(CM_Envelope envelope)
	{
		// Stores the reference, so the message shares the envelope with the caller.
		this.envelope = envelope;
	}
	
	/**
	 * @param theClass The theClass to set.
	 */
	public void SetClass(String theClass)
	{
		this.theClass = theClass;
	}
	/**
	 * @param uniqueID The uniqueID to set.
	 */
	public void SetUniqueID(int uniqueID)
	{
		this.uniqueID = uniqueID;
	}
	/**
	 * @param type The type to set.
	 */
	public void SetType(short type)
	{
		this.type = type;
	}
	/**
	 * @param transactionID The transactionID to set.
	 */
	public void SetTransactionID(int transactionID)
	{
		this.transactionID = transactionID;
	}
	/**
	 * @param sent The sent to set.
	 */
	public void SetSent(String sent)
	{
		this.sent = sent;
	}
}
