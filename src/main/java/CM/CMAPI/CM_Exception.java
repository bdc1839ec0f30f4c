/*
 * Checked exception that the decode paths catch; it is built from a message or a wrapped
 * exception, and what() returns its message.
 */
package CM.CMAPI;

public class CM_Exception extends Exception {

	private static final long serialVersionUID = 5654542073941093839L;

	public CM_Exception(String theMessage)
	{
		super(theMessage);
	}
	
	public CM_Exception(Exception e)
	{
		super(e);
	}

	public String what()
	{
		return getMessage();
	}

}
