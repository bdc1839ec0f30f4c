/*
 * Starts a CM_Listener whose responder has a handler only for type 77. The test checks that a
 * client connection is greeted, that each connection gets one request served, and that a type with
 * no handler is answered with CMC_UnknownRequest.
 */
package CM.Common.Network.ServerSide;

import static org.junit.jupiter.api.Assertions.*;

import CM.Common.Network.CM_Connection;
import CM.Common.Network.CM_Packet;
import CM.Common.Network.CM_PacketType;
import CM.Common.Network.Loopback;
import CM.Common.System.CM_Application;
import CM.Common.System.CM_ClientSocket;
import CM.Common.System.CM_SocketTimeoutException;

import org.junit.jupiter.api.Test;

class CM_ListenerTest
{
	@Test
	void aServerGreetsTakesOneRequestAndAnswersUnknownTypesWithMinus4() throws Exception
	{
		int port = Loopback.FreePort();
		CM_Listener listener = new CM_Listener( null, 5, port ) {
			protected CM_Responder CreateResponder( CM_Application application, CM_ClientSocket socket )
			{
				return new CM_Responder( application, socket ) {
					protected CM_ServiceHandler FindHandler( int type )
					{
						// The handler answers type 77 with a nack whose code, 78, the client reads
						// as the packet type.
						return type != 77 ? null : new CM_ServiceHandler() {
							public void Execute( CM_Connection connection, CM_Packet request )
							{
								connection.SendNack( 78 );
							}
						};
					}
				};
			}
		};
		// Setup binds the port; Start then serves in the background.
		assertTrue( listener.Setup() );
		listener.Start();

		// the constructor requires the greeting
		CM_Connection connection = new CM_Connection( "localhost", port, 500 );
		assertEquals( 78, connection.SendReceive( new CM_Packet( 77 ) ).GetType() );
		// a second request on the same connection gets no answer
		assertThrows( CM_SocketTimeoutException.class, () -> connection.SendReceive( new CM_Packet( 77 ) ) );

		// Type 5 has no handler, so the responder answers with CMC_UnknownRequest on a fresh
		// connection.
		assertEquals( CM_PacketType.CMC_UnknownRequest, new CM_Connection( "localhost", port, 2000 ).SendReceive( new CM_Packet( 5 ) ).GetType() );
	}
}
