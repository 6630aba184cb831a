package com.evvemex.platformappadapter;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Menu and platform support for a Swing frame. The platform constants double as indices into
 * selectPlatformString arrays: 0 other, 1 Mac OS X, 2 Windows.
 */
public class PlatformAdapterFrame extends JFrame implements ActionListener {
	// Predefined values for application platform OS
	public static final int PlatformOther = 0;
	public static final int PlatformMacOSX = 1;
	public static final int PlatformWindows= 2;

	// Current platform (-1 until determined)
	public static int PlatformAdapted	= -1;

	/**
	 * This is evaluated when the class loads: it is the Command key mask on Mac OS X and usually
	 * Control elsewhere. In a headless environment this call throws, so the class cannot load
	 * there.
	 */
	protected static final int shortcutKeyMask =
			 Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

	protected JMenu helpMenu = null;
	private JMenuItem aboutMI = null;
	protected Action aboutAction = null;

	protected JMenu editMenu = null;
	private JMenuItem preferencesMI = null;
	protected Action preferencesAction = null;

	protected JMenu fileMenu = null;
	private JMenuItem quitMI = null;
	protected Action quitAction = null;

	protected String helpLabel = null;
	protected String editLabel = null;
	protected String fileLabel = null;
	protected String quitLabel = null;

	protected String quitPrompt;
	protected String quitTitle;


	private static final long serialVersionUID = 1286511258001L;


	/** prepPlatform ensures that the required system properties have been set before the
	 *   application has finished initializing its UI.  If called from the application's
	 *   main method at the beginning of the application setup, it will be set properly in 
	 *   time to affect the application appearance.  We want to do this very early in the
	 *   application's setup to avoid having to exit completely and set the properties 
	 *   from a startup script.
	 */
	static public void prepPlatform(String inTitle) throws Exception {
        // Set up the application environment
        if (PlatformAdapted < 0) {
        	// Lowercasing makes the prefix test case-insensitive, so "Windows 7" becomes "windows
        	// 7" and matches. Detection runs at most once, and whichever of prepPlatform or the
        	// constructor runs first decides the platform.
        	String platformName = System.getProperty("os.name").toLowerCase();
   			if (platformName.startsWith("mac os x"))
   				PlatformAdapted	= PlatformMacOSX;
   			else if (platformName.startsWith("windows"))
   				PlatformAdapted	= PlatformWindows;
   			else
   				PlatformAdapted	= PlatformOther;
        }
        
        if (PlatformMacOSX == PlatformAdapted) {
 	        // Take the menu bar off the jframe
	        System.setProperty("apple.laf.useScreenMenuBar", "true");

	        // Set the name of the application menu item
	        System.setProperty("com.apple.mrj.application.apple.menu.about.name", inTitle);

	        // Set the growBox.
	        System.setProperty("apple.awt.showGrowBox", "true");
        }
	}


	/** selectPlatformString takes an array of strings and returns the one relevant
	 *   to the current platform (enforcing the constraint that the element order
	 *   is OsOther, OsX, then Windows.  (If there is no string in the array for
	 *   the current platform, the method returns null.
	 */
	static public String selectPlatformString(String[] choice) {
		String rstring = null;
		
        // While PlatformAdapted is still -1, the default branch returns null. Example: {"Exit",
        // "Quit", "Exit"} gives "Quit" on Mac OS X, and a two-element array gives null on Windows.
        switch (PlatformAdapted) {
            case PlatformOther:
                if (choice.length > 0)
                    rstring = choice[0];
                break;
            case PlatformMacOSX:
                if (choice.length > 1)
                    rstring = choice[1];
                break;
            case PlatformWindows:
                if (choice.length > 2)
                    rstring = choice[2];
                break;
            default:
                break;
        }

		return rstring;
	}

	
	/** Actual initialization of the JFrame. If prepPlatform has not been called already
	 *   then system properties may not be set in time to affect the appearance of the
	 *   menus.
	 */
	public PlatformAdapterFrame(String inTitle) {
		super(inTitle);

        // This repeats the detection in prepPlatform so a frame works without it. It is skipped if
        // prepPlatform already ran.
        if (PlatformAdapted < 0) {
        	String platformName = System.getProperty("os.name").toLowerCase();
   			if (platformName.startsWith("mac os x"))
   				PlatformAdapted	= PlatformMacOSX;
   			else if (platformName.startsWith("windows"))
   				PlatformAdapted	= PlatformWindows;
   			else
   				PlatformAdapted	= PlatformOther;
        }
        
        helpLabel = "Help";
        editLabel = "Edit";
        fileLabel = "File";
        quitLabel = "Quit";
        
        quitPrompt = "Are you sure you want to quit?";
        quitTitle = "Quit?";
	}
	

	/** registerWithAdapter provides basic handling for the jframe's app menu.
	 * It must be called after it is created (after its constructor call) and
	 * after its menu contents are set up.
	 * @param mainMenu the menu bar to add the quit, preferences and about items to
	 */
	public void registerWithAdapter(JMenuBar mainMenu) {
		// On Mac OS X, quit, preferences and about are handled through the Apple Extensions, so no
		// Swing items are built here and the menu item getters return null.
		if (PlatformMacOSX != PlatformAdapted) {
			if (null == quitAction) {
				quitMI = new JMenuItem(quitLabel);
				quitMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, shortcutKeyMask));
				// A JMenuItem built from a label carries no Action, so quitAction remains null
				// here.
				quitAction = quitMI.getAction();
			} else
				quitMI = new JMenuItem(quitAction);
			
			if (null == fileMenu) {
				fileMenu = new JMenu(fileLabel);
				mainMenu.add(fileMenu);
			} else {
				// When the menu already exists, a separator sets the added item apart from the
				// application's own items.
				fileMenu.addSeparator();	
			}
			fileMenu.add(quitMI);
			// Clicks reach actionPerformed, which routes them by source in
			// platformActionPerformed. An action from makeAction already does that, so the item
			// gets no listener then.
			if (!(quitAction instanceof platformAction)) quitMI.addActionListener(this);
			
			if (null != preferencesAction) {
				if (null == editMenu) {
					editMenu = new JMenu(editLabel);
					mainMenu.add(editMenu);
				} else {
					editMenu.addSeparator();	
				}
				editMenu.add(preferencesMI = new JMenuItem(preferencesAction));
				if (!(preferencesAction instanceof platformAction)) preferencesMI.addActionListener(this);
			}
			

			if (null != aboutAction) {
				if (null == helpMenu) {
					helpMenu = new JMenu(helpLabel);
					mainMenu.add(helpMenu);
				} else {
					helpMenu.addSeparator();	
				}
				helpMenu.add(aboutMI = new JMenuItem(aboutAction));
				if (!(aboutAction instanceof platformAction)) aboutMI.addActionListener(this);
			}
		}
		

		switch (PlatformAdapted) {
		case PlatformMacOSX:
			// Missing extension classes are only logged; the frame stays usable without the
			// application menu handlers.
			try {
				OSXPlatformAdapter.registerOSXPlatformApplication(this);
			} catch (java.lang.NoClassDefFoundError e) {		// Missing class
				System.err.println("This version of Mac OS X does not support the Apple EAWT.  " + 
								"Application Menu handling has been disabled ("+e +")");
			} catch (ClassNotFoundException e) {				// Missing class
				System.err.println("This version of Mac OS X does not support the Apple EAWT.  " + 
								"Application Menu handling has been disabled ("+e +")");
			}  catch (Exception e) {							// Unexpected exception
				System.err.println("Exception while registering OSXPlatformAdapter:\n " + e.getMessage());
				e.printStackTrace();
			}

			break;
		 
		case PlatformWindows:
	        // Closing the window ends the JVM without calling handleClose. This case then falls
	        // through to the break below.
	        addWindowListener(new WindowAdapter() {
	            public void windowClosing(WindowEvent winEvt) { System.exit(0); }
	        });
			
		case PlatformOther:
		default:
				break;
		}

	}
	

	public void registerCloseListener() {
	    final PlatformAdapterFrame self = this;
	    
	    // JFrame notifies window listeners before applying the default close operation, so
	    // handleClose runs before EXIT_ON_CLOSE ends the JVM.
	    this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	    addWindowListener(new WindowAdapter() {
           public void windowClosing(WindowEvent e) { self.handleClose(); }
        });
	}

	public JMenuItem getAboutMenuItem() {
		return aboutMI;
	}
	
	public JMenuItem getPreferencesMenuItem() {
		return preferencesMI;
	}

	public JMenuItem getQuitMenuItem() {
		return quitMI;
	}

	public boolean hasPreferences() {
		return (null != preferencesAction);
	}

	/**
	 * This returns true only when the event came from one of the three built items, so an
	 * overriding actionPerformed can call it first and handle the rest itself. An event source is
	 * never null, so items left null on Mac OS X never match.
	 */
	public boolean platformActionPerformed(ActionEvent e) {
		if (e.getSource() == quitMI) {
			doQuit(e);
			return true;
		} else if (e.getSource() == preferencesMI) {
			doPreferences(e);
			return true;
		} else if (e.getSource() == aboutMI) {
			doAbout(e);
			return true;
		} else {
			return false;
		}
	}
	
	public class platformAction extends AbstractAction {
		PlatformAdapterFrame platform;

		private static final long serialVersionUID = 1286511258001L;

        public platformAction(PlatformAdapterFrame owner, String text) {
            super(text);
            platform = owner;
        }

        public platformAction(PlatformAdapterFrame owner, String text, KeyStroke shortcut) {
            super(text);
            platform = owner;
            this.putValue(Action.ACCELERATOR_KEY, shortcut);
        }

		/**
		 * The event source is the component that fired, not this action, so
		 * platformActionPerformed still matches by menu item.
		 */
		public void actionPerformed(ActionEvent e) {
			platform.actionPerformed(e);
		}
	}
	
	
	/**
	 * Assign the result to aboutAction or preferencesAction before calling registerWithAdapter;
	 * only non-null actions get menu items.
	 */
	public Action makeAction(String text) {
		return new platformAction(this, text);
	}

	
	public Action makeAction(String text, KeyStroke shortcut) {
		return new platformAction(this, text, shortcut);
	}

	
	/* Method showDocument(URL)
	 * 
     * The primary method is to attempt to use JNLP 'BasicService'.
     *
	 * Otherwise the URL is passed to the system: through MRJFileUtils on Mac OS X,
	 *  or through 'cmd.exe /c start' on Windows.
	 */
	public boolean showDocument(URL url) {
	    try {
	    	
			Class<?> basicServiceClass = Class.forName("javax.jnlp.BasicService");
	
	    	if (null != basicServiceClass) {

	    		Method showDocumentMethod = basicServiceClass.getMethod("showDocument", URL.class);
	    		
	    		if (null != showDocumentMethod) {
	    			// showDocument belongs to the service that ServiceManager hands out.
	    			Object basicService = Class.forName("javax.jnlp.ServiceManager").getMethod("lookup", String.class).invoke(null, "javax.jnlp.BasicService");
	    			showDocumentMethod.invoke(basicService, url);
	    			return true;
	    		}
	    	}
	        
	    }  catch (Exception e) {							// Unexpected exception
	    	e.printStackTrace();
	    }
	    
		try {
	
			if (PlatformMacOSX == PlatformAdapted) {
				
				Class<?> mrjFileUtilsClass = Class.forName("com.apple.mrj.MRJFileUtils");
				
				if (null != mrjFileUtilsClass) {
					
					Method openURL = mrjFileUtilsClass.getDeclaredMethod("openURL", String.class);
					if (null != openURL) {
						openURL.invoke(null, url.toString());
						return true;
					}
				}
			}
			
			if (PlatformWindows ==PlatformAdapted) {
				String[] cmd = new String[5];

				cmd[0] = "cmd.exe";
				cmd[1] = "/c";
				cmd[2] = "start";
				// start treats the first quoted argument as the window title, so this empty title
				// keeps the quoted URL from being taken as one.
				cmd[3] = "\"\"";
				// Quotes in the URL are percent-encoded so they cannot end the quoted argument
				cmd[4] = '"' + url.toString().replace("\"", "%22") + '"';
				
	            Process process = Runtime.getRuntime().exec(cmd);
	 
	            // This blocks until cmd.exe exits.
	            process.waitFor();
	            process.exitValue();
			}
		}  catch (Exception e) {							// Unexpected exception
			e.printStackTrace();
		}
		
		return false;
	}
	
	public boolean doAbout(Object event) {
		System.err.println("Warning: doAbout not overridden.");
		// Returning false marks the event as unhandled through setHandled.
		return false;
	}
	
	public boolean doPreferences(Object event) {
		System.err.println("Warning: doPreferences not overridden.");
		return false;
	}

	public boolean doOpenApplication(Object event) {
		System.err.println("Warning: doOpenApplication not overridden.");
		return false;
	}

	public boolean doOpenFile(Object event) {
		System.err.println("Warning: doOpenFile not overridden.");
		return false;
	}

	public boolean doPrintFile(Object event) {
		System.err.println("Warning: doPrintFile not overridden.");
		return false;
	}

	public boolean doQuit(Object event) {
		boolean stat = false;

		// This brings the frame forward so the confirmation dialog is shown over it.
		toFront();
		int option = JOptionPane.showConfirmDialog(this, quitPrompt, quitTitle, JOptionPane.YES_NO_OPTION);

		if (option== JOptionPane.YES_OPTION ) {
			stat = true;
			// handleClose does nothing by default, so a subclass must override it for Yes to close
			// anything; the true result still marks the event handled.
			handleClose();
		}

		return stat;
	}
	  
	 public void handleClose() {
		 // Default does nothing.
	 }

	@Override
	public void actionPerformed(ActionEvent e) {
		platformActionPerformed(e);
	}

}
