/*
 * Example: two components exchange a message through the CM Helper. "Receiver" asks to be told of
 * new messages of class "Greeting", "Sender" sends it one, and the call-back tells Receiver, which
 * then takes the message. Start the Helper (or its stand-in, see README.md) first, then:
 *   java -cp target/classes examples/Exchange.java
 */

import CM.CMAPI.CM_Filter;
import CM.CMAPI.CM_Message;
import CM.CMAPI.CM_Services;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Exchange
{
	public static void main( String[] args ) throws Exception
	{
		CM_Services receiver = new CM_Services( "Receiver" );
		CM_Services sender = new CM_Services( "Sender" );
		LinkedBlockingQueue<Integer> told = new LinkedBlockingQueue<>();

		receiver.RegisterForUnsolicitedNotification( "Greeting", uniqueID -> told.add( uniqueID ) );

		CM_Message message = new CM_Message();
		byte[] body = "Hello, Receiver".getBytes();
		message.GetEnvelope().SetReceivers( new String[] { "Receiver" } );
		message.SetClass( "Greeting" );
		message.SetBody( body.length, body );
		sender.SendMessage( message );
		System.out.println( "Sender sent message " + message.GetUniqueID() + " of class Greeting" );

		Integer uniqueID = told.poll( 10, TimeUnit.SECONDS );
		if ( uniqueID == null ) {
			System.out.println( "Receiver was not called back" );
			System.exit( 1 );
		}
		System.out.println( "Receiver was called back for message " + uniqueID );

		CM_Filter filter = new CM_Filter();
		filter.SetUniqueID( uniqueID );
		CM_Message arrived = receiver.GetMessage( filter, 1000 );
		System.out.println( "Receiver got \"" + new String( arrived.GetBody() ) + "\" from " + arrived.GetEnvelope().GetSender() );

		receiver.UnregisterForUnsolicitedNotification( "Greeting" );
	}
}
