/*
 * Stand-in for Mac OS X's Apple extensions (com.apple.eawt), for tests only: Mac OS X is not here.
 */
package com.apple.eawt;

import java.util.EventObject;

public class ApplicationEvent extends EventObject {
    private boolean handled;

    public ApplicationEvent(Object source) {
        super(source);
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public boolean isHandled() {
        return handled;
    }
}
