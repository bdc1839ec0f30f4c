/*
 * Checks that APIApplication.ShutDown returns what TerminateOnGoing returns, and that
 * CM_Application.Dump writes only while debug is on: to standard out, or appended to the file set
 * with SetDebugOutput.
 */
package CM.Common.System;

import static org.junit.jupiter.api.Assertions.*;

import CM.CMAPI.APIApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class CM_ApplicationTest
{
	@Test
	void shutDownAnswersWhatTerminateOnGoingSays()
	{
		APIApplication application = APIApplication.GetAPIApplication();

		assertTrue( application.ShutDown() );
		// The running instance reports 50 available threads.
		assertEquals( 50, application.AvailableThreads() );

		// this one replaces the running instance, so it comes last
		assertFalse( new APIApplication() {
			protected boolean TerminateOnGoing() { return false; }
		}.ShutDown() );
	}

	@Test
	void dumpWritesOnlyWhenEnabledToStandardOutOrAppendedToTheFile() throws Exception
	{
		Path log = Files.createTempFile( "debug", ".log" );
		PrintStream standardOut = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();

		try {
			System.setOut( new PrintStream( printed, true ) );
			// Debug is off at first, so this line must not appear anywhere.
			CM_Application.Dump( "hidden" );
			CM_Application.SetDebugEnabled( true );
			CM_Application.Dump( "shown" );
			CM_Application.SetDebugOutput( log.toString() );
			CM_Application.Dump( "first" );
			// Two calls produce two lines, so each Dump appends to the file rather than replacing
			// it.
			CM_Application.Dump( "second" );
		} finally {
			// Restores standard out and turns debug off again, so other tests print normally.
			System.setOut( standardOut );
			CM_Application.SetDebugEnabled( false );
			CM_Application.SetDebugOutput( null );
		}
		assertEquals( "shown" + System.lineSeparator(), printed.toString() );
		assertEquals( java.util.List.of( "first", "second" ), Files.readAllLines( log ) );
	}
}
