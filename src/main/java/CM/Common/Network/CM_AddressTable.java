/*
 * Declares an empty table type with only a no-argument constructor.
 */
package CM.Common.Network;

public class CM_AddressTable
{
	public CM_AddressTable()
	{
	}
}
