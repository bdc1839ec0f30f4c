/*
 * Pair of strings, inBasket then fileClass, serialized through CM_DataStream in that order. The
 * encoded size does not depend on the stream, so GetDataSizeOnStream returns GetDataSize.
 */
package CM.CMAPI;

import CM.Common.Network.CM_DataStream;
import CM.Common.Network.CM_Serializable;

public class CM_RegisteredInBasket implements CM_Serializable
{
	/**
	 * Both fields start null until they are set or decoded.
	 */
	private String inBasket; // string
	private String fileClass; // string

	/**
	 * @return Returns the fileClass.
	 */
	public String GetFileClass()
	{
		return fileClass;
	}

	/**
	 * @param fileClass
	 *            The fileClass to set.
	 */
	public void SetFileClass(String fileClass)
	{
		this.fileClass = fileClass;
	}

	/**
	 * @return Returns the inBasket.
	 */
	public String GetInBasket()
	{
		return inBasket;
	}

	/**
	 * @param inBasket
	 *            The inBasket to set.
	 */
	public void SetInBasket(String inBasket)
	{
		this.inBasket = inBasket;
	}

	/**
	 * Reads in the same order as Encode writes. On a read failure it returns false without
	 * logging.
	 */
	public boolean Decode(CM_DataStream theStream)
	{
		boolean result = true;

		try
		{
			this.inBasket = theStream.ReadString();
			this.fileClass = theStream.ReadString();
		}
		catch (CM_Exception e)
		{
			result = false;
		}

		return (result);
	}

	public boolean Encode(CM_DataStream theStream)
	{
		boolean result = true;

		// fileClass is written only if inBasket was written successfully.
		if (!theStream.WriteString(this.inBasket))
		{
			result = false;
		}
		else if (!theStream.WriteString(this.fileClass))
		{
			result = false;
		}

		return (result);
	}

	/* (non-Javadoc)
	 * @see CM.Common.Network.CM_Serializable#GetDataSizeOnStream(CM.Common.Network.CM_DataStream)
	 */
	public int GetDataSizeOnStream(CM_DataStream theStream)
	{
		return GetDataSize();
	}

	/* (non-Javadoc)
	 * @see CM.Common.Network.CM_Serializable#GetDataSize()
	 */
	public int GetDataSize()
	{
		int theSize = 0;

		theSize += CM_DataStream.GetStringSize(this.inBasket);
		theSize += CM_DataStream.GetStringSize(this.fileClass);

		return (theSize);
	}
}
