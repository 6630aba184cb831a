/*
 * Stand-in for Mac OS X's Apple extensions (com.apple.eawt), for tests only: Mac OS X is not here.
 * It keeps the listeners, as the Mac's application menu does, so that a test can play that menu.
 */
package com.apple.eawt;

import java.util.ArrayList;
import java.util.List;

public class Application {
    private static final List<ApplicationListener> listeners = new ArrayList<ApplicationListener>();

    public Application() {
    }

    public void addApplicationListener(ApplicationListener listener) {
        listeners.add(listener);
    }

    /**
     * The listeners that every Application has been given, in the order they came.
     */
    public static List<ApplicationListener> getApplicationListeners() {
        return listeners;
    }

    public void setEnabledAboutMenu(boolean enabled) {
        // The menu is the Mac's; there is none to enable here.
    }

    public void setEnabledPreferencesMenu(boolean enabled) {
        // The menu is the Mac's; there is none to enable here.
    }
}
