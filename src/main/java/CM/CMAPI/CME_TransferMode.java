/*
 * Codes for the transfer-mode short that CM_Envelope carries.
 */
package CM.CMAPI;

public interface CME_TransferMode
{
	public static final short CMC_OneWay = 0;
	public static final short CMC_TwoWay = 1;
	public static final short CMC_OneWayWithAcknowledge = 2;
}
