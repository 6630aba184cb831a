/*
 * Stand-in for Mac OS X's Apple extensions (com.apple.eawt), for tests only: Mac OS X is not here.
 */
package com.apple.eawt;

import java.util.EventListener;

public interface ApplicationListener extends EventListener {
    void handleAbout(ApplicationEvent event);

    void handleOpenApplication(ApplicationEvent event);

    void handleOpenFile(ApplicationEvent event);

    void handlePreferences(ApplicationEvent event);

    void handlePrintFile(ApplicationEvent event);

    void handleQuit(ApplicationEvent event);
}
