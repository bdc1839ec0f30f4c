/*
 * Codes for the message type short that CM_Message carries.
 */
package CM.CMAPI;

public interface CME_MessageType
{
	public static final short CMC_NormalMessage = 0;
	public static final short CMC_RequestMessage = 1;
	public static final short CMC_ResponseMessage = 2;
	public static final short CMC_AcknowledgeMessage = 3;
}
