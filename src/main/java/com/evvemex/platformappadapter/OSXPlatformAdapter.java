package com.evvemex.platformappadapter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/* Class OSXPlatformAdapter controls access to the Mac OS X EAWT (Apple Extensions to the
 *   Abstract Window Toolkit).  It automatically registers the application's native 'about',
 *   'preferences', 'quit', 'open application', 'open file' and 'print file' handlers.
 */

public class OSXPlatformAdapter {
	/**
	 * Both statics are set only by the constructor, and the constructor runs only once, so every
	 * later registration uses the first frame passed in.
	 */
	private static OSXPlatformAdapter theAdapter;           // The single adapter instance
    private static PlatformAdapterFrame theAppFrame; 	    // The frame registered with the adapter.
    
	/**
	 * These start null and live as long as the class, so any further construction reuses the
	 * objects already looked up.
	 */
	private static Object appReflector = null;              // Reflective reference to the Mac OS X
	private static Class<?> appListenerClass = null;        //  Apple Extensions.  This is needed
    private static Method addListenerMethod = null;         //  in case the extensions are not found.

    /* OSXPlatformAdapter constructor -- called by the public static
     * method registerOSXPlatformApplication, which creates only one instance.
    */
	public OSXPlatformAdapter(PlatformAdapterFrame inAppFrame) throws Exception {

		// Get an instance of the Class for the Apple Extensions application class
		Class<?> appClass = Class.forName("com.apple.eawt.Application");

		// Class.forName above throws first when the Apple Extensions are absent, so a failed
		// construction records no frame and leaves theAdapter null.
		theAppFrame = inAppFrame;
		// Create the Application object through its no-argument constructor.
		// Since the constructor takes no arguments, use null for the args list.
		if (null == appReflector) 
			appReflector = appClass.getConstructor((Class[]) null).newInstance((Object[])null);
			
		// Get an instance of the Class for the Apple Extensions listener class
		if (null == appListenerClass) 
			appListenerClass = Class.forName("com.apple.eawt.ApplicationListener");

		// Get a reflective reference to the App Extensions method to add an ApplicationListener
		if (null == addListenerMethod) 
			addListenerMethod = appClass.getDeclaredMethod("addApplicationListener", new Class[] { appListenerClass });

	}
	
	/* Public static method registerOSXPlatformApplication().  Creates the adapter on
	 *  first use (which fails with an exception if the Apple Extensions are missing),
	 *  then sets up the required handlers.
	 */
	public static void registerOSXPlatformApplication(PlatformAdapterFrame inAppFrame) throws Exception {
    	// Only the first call builds the adapter, records its frame and attaches the listeners, so
    	// a later call with another frame adds none and the handlers stay with the first one.
    	if (null == theAdapter) {
    		theAdapter = new OSXPlatformAdapter(inAppFrame);
			theAdapter.register();
    	}
	}

	// register() sets up the handlers from the Apple Extensions.
	// This is done internally and kept private for simplicity.
	private void register() throws Exception {
    	// The handler methods will take one argument of type Object. Getting the
    	//  class array here saves the need to create it multiple times later.
		Class[] handlerArgTypes = new Class[] { Object.class };

		// Set handling for 'quit' and 'about'
        setHandler("handleQuit", "doQuit", handlerArgTypes);
        setHandler("handleAbout", "doAbout", handlerArgTypes);

        // If this reflective call fails, the quit and about listeners are already attached and the
        // remaining handlers are never registered.
        appInvokeBoolean("setEnabledAboutMenu", true);

        
        // Preferences are wired only when the frame has a preferences action; otherwise neither
        // the handler nor the menu enabling call is made.
        if (theAppFrame.hasPreferences()) {
        	setHandler("handlePreferences", "doPreferences", handlerArgTypes);
        	appInvokeBoolean("setEnabledPreferencesMenu", true);
        }

        setHandler("handleOpenApplication", "doOpenApplication", handlerArgTypes);
        setHandler("handleOpenFile", "doOpenFile", handlerArgTypes);
        setHandler("handlePrintFile", "doPrintFile", handlerArgTypes);
	}

	// setHandler() uses the Application method addApplicationListener to attach
	//  a listener that calls the frame's handler method.
	// NOTE: The handler is looked up in the frame's class and its direct superclass only.
	private void setHandler(String handlerName, String appMethodName, Class[] args) throws Exception {
    	// get the java.lang.reflect.Method object
		//  for the handler
		Method method = getAppMethod(appMethodName, args);
		
		// Create an InvocationHandler object for the EAWT-specific invocation
		// handling (a.k.a. callback.)
    	OSXEventAdapter evtAdapter = new OSXEventAdapter(handlerName, theAppFrame, method);

    	// Create a new java.lang.reflect.Proxy object implementing ApplicationListener
    	//  using the appListenerClass object. Each proxy gets its own handler.
    	Object proxy = Proxy.newProxyInstance(OSXEventAdapter.class.getClassLoader(),
    										  new Class[] {appListenerClass},
    										  evtAdapter);
    	
    	// using the proxy object, add the listener for this handler to the Application
    	addListenerMethod.invoke(appReflector, new Object[] { proxy });
	}

	@SuppressWarnings("unchecked")
	private Method getAppMethod(String appMethodName, Class[] args) throws Exception {
		Method method;
		// This is the runtime class of the frame, so a subclass override of a doXxx method is
		// found before the base version.
		Class<?> mainClass = theAppFrame.getClass();
  
		try {
		  method = mainClass.getDeclaredMethod(appMethodName, args);
		} catch (NoSuchMethodException nsme) {		  
		  method = null;
		}
    
		// Only one level up is searched, and getDeclaredMethod also finds non-public methods. For
		// a class two levels below PlatformAdapterFrame that inherits doXxx unchanged, this lookup
		// throws NoSuchMethodException and registration stops.
		if (null == method)
		  method = (mainClass.getSuperclass()).getDeclaredMethod(appMethodName, args);
		return method;
	}


	private void appInvokeBoolean(String methodName, boolean menuEnabled) throws Exception {
	  try {
		  // Boolean.TYPE matches a primitive boolean parameter; menuEnabled is boxed when passed
		  // to invoke.
		  Method method = appReflector.getClass().getDeclaredMethod(methodName, Boolean.TYPE);
		  method.invoke(appReflector, menuEnabled);
		} catch (Exception ex) {
		  String msg = "OSXPlatformAdapter could not access '" + methodName + "': " + ex.getMessage();
		  // The cause is passed through, so for an InvocationTargetException the chained exception
		  // is the one the extension method threw.
		  throw new Exception(msg, ex.getCause());
		}
	}
	
	/* Inner class that handles calling methods in the main application class.
	 * It passes ApplicationEvents into methods that look like 
	 *   public boolean doXXXX(Object event) which return true if the event was
	 *   handled, or false if it was not (a null result counts as handled).
	 * The handler is called with the ApplicationEvent (just as the ApplicationListener
	 * receives it), then the event is told whether it was handled, using the boolean
	 * the called method returns.  
	 */
    
    public class OSXEventAdapter implements InvocationHandler {
    	protected Object targetObject;
    	protected Method targetMethod;
    	protected String proxySignature;

    	protected OSXEventAdapter(String proxySignature, Object target, Method handler) {
    		this.proxySignature = proxySignature;
    		targetObject = target;
    		targetMethod = handler;
    	}

        /* callTarget() actually calls the target method in the larger application framework.
         *  It is protected to let someone who understands the application framework better
         *  change it if necessary.  (It also assumes that the target method is in the
         *  original object, i.e. won't work if the target method is part of a delegate
         *  inner class etc.)
        */
    	protected boolean callTarget(Object appleEvent) throws InvocationTargetException, IllegalAccessException {
    		// An exception thrown by the handler arrives wrapped in InvocationTargetException and
    		// propagates out of the proxy call.
    		Object result = targetMethod.invoke(targetObject, appleEvent);
    		if (result == null) {
    			return true;
    		}
 
    		// Any result whose text is not "true" in some letter case counts as unhandled:
    		// Boolean.TRUE or "TRUE" give true, "yes" or 1 give false.
    		return Boolean.valueOf(result.toString()).booleanValue();
    	}

        /* invoke determines if the called-upon method is the one registered with this
         *  handler.  If so, it hands the event to the target method, then sets
         *  the event's 'handled' flag from the target's result.
         */
        
    	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    		// Every ApplicationListener callback reaches every proxy, so this check limits each
    		// adapter to its one event. The flag is set only after the target returns.
    		if (isCorrectMethod(method, args)) {
    		    boolean handled = callTarget(args[0]);
    		    setApplicationEventHandled(args[0], handled);
    		}
    		// all of the ApplicationListener methods are void; 
    		// return nothing so we don't have to worry about casting
    		return null;
    	}

    	/**
    	 * The name test comes before args.length, so a call with no arguments (args null) is
    	 * rejected by name before the length is read.
    	 */
    	protected boolean isCorrectMethod(Method method, Object[] args) {
    		return (targetMethod != null 
    				&& proxySignature.equals(method.getName())
    				&& (args.length == 1));
    	}

    	protected void setApplicationEventHandled(Object event, boolean handled) {
    		if (event != null) {
    			try {
    				// The method is looked up on the event's own class, not its superclasses. Any
    				// failure is logged, not thrown, so the callback still returns normally.
    				Method setHandledMethod = event.getClass().getDeclaredMethod("setHandled", new Class[] { Boolean.TYPE });
    					setHandledMethod.invoke(event, handled);
    			} catch (Exception ex) {
    				System.err.println("OSXEventAdapter was unable to handle an ApplicationEvent: " + event);
    				ex.printStackTrace();
    			}
    		}
    	}
    } // end class OSXEventAdapter
}	// end class OSXPlatformAdapter
