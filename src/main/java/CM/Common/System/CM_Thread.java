/*
 * A daemon thread tied to an application. Start marks it as a daemon and starts it, logging and
 * returning false on failure. The thread's run delegates to the subclass's Run.
 */
package CM.Common.System;

public abstract class CM_Thread extends Thread {

	private CM_Application	application;

	public CM_Thread(CM_Application application) {
		this.application = application;
	}

	public abstract void Run();

	public boolean Start() {
		try {
			// setDaemon throws IllegalThreadStateException once the thread has started, so a
			// second Start returns false.
			this.setDaemon(true);
			start();
		} catch (IllegalThreadStateException e) {
			CM_Application.Dump("Thread creation error");
			return false;
		} catch (Throwable e) {
			CM_Application.Dump("Thread creation error" + e.getMessage());
			return false;
		}
		CM_Application.Dump("Thread successfully created");
		return true;
	}

	@Override
	public void run() {
		Run();
	}

	public CM_Application GetApplication() {
		return application;
	}

}
