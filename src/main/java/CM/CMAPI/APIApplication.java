/*
 * Runs the API side as a single application instance: GetAPIApplication creates it and calls Run,
 * and Run calls Setup and then DoApplication. DoApplication binds an APIListener to the first
 * usable port counting up from 10000. Clients register CM_INotification callbacks keyed by
 * component and message class. AddNotification, GetNotification and RemoveNotification share the
 * notifications map under notificationsLock.
 */
package CM.CMAPI;

import CM.Common.Network.CM_Address;
import CM.Common.Network.CM_ClientConfiguration;
import CM.Common.System.CM_Application;

import java.util.TreeMap;

public class APIApplication extends CM_Application
{
	/**
	 * Static, so creation in GetAPIApplication is serialized across all callers, not per instance.
	 */
	private static Object applicationLock = new Object();
	private CM_ClientConfiguration clientConfiguration = new CM_ClientConfiguration();

	static final int CM_API_BASE_PORT = 10000;
	private int port;

	/**
	 * A TreeMap without a comparator, so ClassRegistrationKey values must be mutually comparable,
	 * and lookups match keys by compareTo rather than equals.
	 */
	TreeMap notifications;
	private Object notificationsLock = new Object();
	
	public APIApplication()
	{
		super("API");
		this.notifications = new TreeMap();		
	}
	
	protected boolean Setup()
	{
		InitThreads(50);

		Dump("Configuration loaded");
		return (true);
	}

	private APIListener theListener = null;

	/**
	 * Holds one callback per component and message-class pair.
	 */
	public void AddNotification(String component, String messageClass, CM_INotification notification)
	{
		ClassRegistrationKey key = new ClassRegistrationKey(component, messageClass);
		
		synchronized (notificationsLock)
		{ // put() would replace existing
			this.notifications.put(key, notification);
		}
	}

	protected void DoApplication()
	{
		Dump("Starting the API Listener");
		
		// Try successive ports from the base port until a listener can be set up
		
		int maxports = 50;
		
		boolean success = false;
		
		// The loop ends at the first port whose Setup succeeds, even if Start then fails. If all
		// 50 ports fail, port ends at 10049 and no listener is kept.
		for (int ix = 0; ix < maxports && !success; ++ix)
		{
			this.port = CM_API_BASE_PORT + ix;
			
			this.theListener = new APIListener(this, 15, this.port);
			
			if (!this.theListener.Setup())
			{
				theListener = null;
			}
			else
			{
				success = true;
				
				if (!theListener.Start())
				{
					Dump("API listener Start() failed");
					theListener = null;
				}
			}
		}
		
		if (success && theListener != null)
		{
			Dump("API listener successfully started");
		}
	}
	
	public static APIApplication GetAPIApplication()
	{
		APIApplication theApplication;
		
		// Run executes while this lock is held, so a concurrent caller waits until it returns.
		synchronized (APIApplication.applicationLock)
		{
			theApplication = (APIApplication) APIApplication.GetTheInstance();
			
			// Make one if there isn't one
			
			if (theApplication == null)
			{
				theApplication = new APIApplication();
				if (theApplication != null)
				{
					theApplication.Run();
				}
			}
		}

		return (theApplication);
	}
	
	public CM_Address GetHelperAddress()
	{
		return (this.clientConfiguration.GetHelperAddress());
	}

	public CM_INotification GetNotification(String component, String messageClass)
	{
		ClassRegistrationKey key = new ClassRegistrationKey(component, messageClass);
		CM_INotification notification;
		
		synchronized (notificationsLock)
		{
			// Null when nothing is registered for the pair.
			notification = (CM_INotification) notifications.get(key);
		}
		
		return notification;
	}
	
	public int GetPort()
	{
		// The last port tried, which is set even when no listener started there.
		return (this.port);
	}

	public void RemoveNotification(String component, String messageClass)
	{
		ClassRegistrationKey key = new ClassRegistrationKey(component, messageClass);
		
		synchronized (this.notificationsLock)
		{
			notifications.remove(key);
		}
	}

	public void Run()
	{
		if (!Setup())
		{
			return;
		}

		DoApplication();
	}
}
