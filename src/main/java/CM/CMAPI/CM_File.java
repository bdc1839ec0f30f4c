/*
 * Attachment descriptor holding a name, a class and a size, encoded in that order through
 * CM_DataStream. The size goes through the LongOrInt64 stream calls, so the stream decides its
 * encoded width. That is why GetDataSizeOnStream asks the stream for the size's length.
 */
package CM.CMAPI;

import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_Serializable;
import CM.Common.System.CM_Application;

public class CM_File implements CM_Serializable {
	private String name;					// string
	private String theClass;				// string
	private long   size;
	
	public CM_File()
	{
		super();
		
		this.name = "";
		this.theClass = "";
		this.size = 0;
	}
	
	/**
	 * Field-by-field copy in which the strings are shared.
	 */
	public CM_File(CM_File theFile)
	{
		this.name = theFile.name;
		this.theClass = theFile.theClass;
		this.size = theFile.size;
	}
	public boolean Decode(CM_DataStream theStream)
	{
		boolean result = true;

		try
		{
			this.name = theStream.ReadString();
			this.theClass = theStream.ReadString();
			// Must use the same LongOrInt64 form as Encode and GetDataSizeOnStream, or the
			// following fields are misread.
			this.size = theStream.ReadLongOrInt64();
		}
		catch (CM_Exception e)
		{
			CM_Application.Dump("Decode: " + e);
			result = false;
		}
		return(result);
	}

	public boolean Encode(CM_DataStream theStream)
	{
		boolean result = true;

		if (!theStream.WriteString(this.name))
		{
			result = false;
		}
		else if (!theStream.WriteString(this.theClass))
		{
			result = false;
		}
		else if (!theStream.WriteLongOrInt64(this.size))
		{
			result = false;
		}

		return(result);
	}
	
	/**
	 * @return Returns the name.
	 */
	public String GetName()
	{
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void SetName(String name)
	{
		this.name = name;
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
	 * @return Returns the size.
	 */
	public long GetSize()
	{
		return size;
	}
	/**
	 * @param size The size to set.
	 */
	public void SetSize(long size)
	{
		this.size = size;
	}
	public int GetDataSize() {
		return 0;
	}
	public int GetDataSizeOnStream(CM_DataStream theStream) {
		int theSize = 0;

		theSize += CM_DataStream.GetStringSize(this.name);
		theSize += CM_DataStream.GetStringSize(this.theClass);
		// The size's width comes from the stream and the value, not from a fixed long size.
		theSize += theStream.GetLongOrInt64Size(this.size);
		return (theSize);
	}
}
