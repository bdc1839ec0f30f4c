/*
 * Callback that APIApplication stores per component and message class; it receives a message's
 * unique ID.
 */
package CM.CMAPI;

public interface CM_INotification
{
	public void NewMessageAvailable(int uniqueID);
}
