/*
 * Holds the integer codes that the network classes share. Zero and negative values are result
 * codes that a responder sends back. Positive values are packet types, carried in each packet
 * header and used to pick a request handler.
 */
package CM.Common.Network;

/**
 * Implements the constants for packet types and result codes of all major
 * request packets.
 * 
 */
public interface CM_PacketType {
	/**
	 * Negative values are failures: CM_Responder passes a nonzero greeting result to SendNack, and
	 * sends CMC_UnknownRequest when no handler matches.
	 */
	public static final int CMC_Error = -1;
	public static final int CMC_IllegalArgument = -2;
	public static final int CMC_Timeout = -3;
	public static final int CMC_UnknownRequest = -4;
	public static final int CMC_PermissionDenied = -5;
	public static final int CMC_NodeIsNotPrimaryError = -6;
	public static final int CMC_NodeIsNotActiveError = -7;
	public static final int CMC_DiskResourcesUnavailableError = -8;
	/**
	 * Zero is success: CM_Responder sends a plain Ack only when GetGreetings returns this value.
	 */
	public static final int CMC_OK = 0;

	/**
	 * CM_Packet writes the type as the header's third long, and CM_Packet.GetType returns it after
	 * Receive.
	 */
	public static final int CMC_DeleteMessageRequest = 3;
	public static final int CMC_RegisterForUnsolicitedNotificationRequest = 4;
	public static final int CMC_UnregisterForUnsolicitedNotificationRequest = 5;
	public static final int CMC_SendMessageRequest = 6;
	public static final int CMC_SendFileRequest = 7;
	public static final int CMC_RegisterInBasketRequest = 8;
	public static final int CMC_UnregisterInBasketRequest = 9;
	public static final int CMC_CheckEnvelopeRequest = 10;
	public static final int CMC_Message = 11;
	public static final int CMC_NotificationMessage = 12;
	public static final int CMC_DownloadAttachments = 13;

	public static final int CMC_GetAllowedDestinationsRequest = 20;
	public static final int CMC_GetAllowedDestinationsResponse = 21;

	public static final int CMC_GetAvailableMessageInfosRequest = 22;
	public static final int CMC_GetAvailableMessageInfosResponse = 23;

	public static final int CMC_GetRegisteredInBasketsRequest = 24;
	public static final int CMC_GetRegisteredInBasketsResponse = 25;

	public static final int CMC_MessageInfo = 100;
	public static final int CMC_FileInfo = 101;

	public static final int CMC_GetMessageRequest64 = 1201;
	public static final int CMC_PeekMessageRequest64 = 1202;

}
