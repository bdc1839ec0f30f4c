/*
 * Holds the process-wide application object and the debug output switch. Each constructor call
 * stores the given name and makes the new object the one GetTheInstance returns. Run calls the
 * subclass's Setup and calls DoApplication only when Setup returns true. ShutDown asks
 * TerminateOnGoing, and when that agrees, Abort empties the thread list, resets the count and
 * wakes all waiters on the last-thread monitor. Dump is static and writes only while debug is
 * enabled, either to standard output or appended to the file set by SetDebugOutput.
 */
package CM.Common.System;

import CM.Common.Network.CM_Address;
import CM.Common.Network.CM_AddressTable;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.ListIterator;

public abstract class CM_Application {

	protected CM_AddressTable			myTargets;

	private static boolean				debugEnabled			= false;
	public static boolean IsDebugEnabled() {
		return debugEnabled;
	}
	public static void SetDebugEnabled(boolean enabled) {
		CM_Application.debugEnabled = enabled;
	}

	private static String				debugOutput				= null;
	public static String GetDebugOutput() {
		return debugOutput;
	}
	public static void SetDebugOutput(String filename) {
		CM_Application.debugOutput = filename;
	}

	// -----------------------------------------------------------------------------

	private static String				applicationName			= "";

	private static CM_Application		theOneAndOnlyInstance	= null;

	/**
	 * A later construction overwrites both statics, so only the most recent object is reachable
	 * through GetTheInstance.
	 */
	public CM_Application(String name) {
		applicationName = name;
		theOneAndOnlyInstance = this;
	}

	protected abstract void DoApplication();

	protected abstract boolean Setup();

	/**
	 * Each call reopens the file in append mode and closes it after one line, so output from
	 * earlier calls is kept.
	 */
	public static void Dump(String msg) {
		if (!debugEnabled) {
			return;
		}
		if (debugOutput == null) {
			System.out.println(msg);
		} else {
			try {
				// Prepare a print stream on the end of the given file and
				// send output there (appending at the end of the file)
				var outStream = new FileWriter(debugOutput, true);
				var out = new PrintWriter(outStream, true);

				out.println(msg);

				out.close();
			} catch (NullPointerException | IOException e) {
			}
		}
	}

	public void Abort() {
		ListIterator i = myThreads.listIterator();

		while (i.hasNext()) {
			i.remove();
		}
		nThreads = 0;

		// wake up everyone still waiting on the last-thread monitor
		synchronized (lastThreadSync) {
			lastThreadSync.notifyAll();
		}
	}

	public int AvailableThreads() {
		// For example, after InitThreads(4) or an Abort the count is zero, so this returns 4.
		return maxThreads - nThreads;
	}

	public CM_Address GetTargetAddress(String name) {
		return null;
	} 	// TBD


	public void SetTestMode(boolean on) {
	}

	public static CM_Application GetTheInstance() {
		return theOneAndOnlyInstance;
	}

	public void Run() {
		if (!Setup()) {
			return;
		}
		DoApplication();
	}

	public boolean ShutDown() {
		var ok = TerminateOnGoing();	// allow for termination

		if (ok) {
			// drop all still registered threads
			Abort();
		}
		return ok;		// true => shutdown recognized as ok
	}

	/**
	 * Subclasses override this to refuse shutdown; false leaves the registered threads in place.
	 */
	protected boolean TerminateOnGoing() {
		return true;	// true => ok
	}

	// -----------------------------------------------------------------------------

	private LinkedList					myThreads = new LinkedList();
	private Object						myThreadSync = new Object();
	private int							nThreads;
	private int							maxThreads;
	private Object						lastThreadSync = new Object();
	protected boolean					testMode;

	/**
	 * Sets the cap that AvailableThreads subtracts from and resets the count to zero.
	 */
	protected void InitThreads(int n) {
		nThreads = 0;
		maxThreads = n;
	}

}
