/*
 * Coarse priority codes; CM_Envelope sends numeric priorities above 50 as high.
 */
package CM.CMAPI;

public interface CME_MessagePriority
{
	public static final short CMC_NormalPriority = 0;
	public static final short CMC_HighPriority = 1;
}
