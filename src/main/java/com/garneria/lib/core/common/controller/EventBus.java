/*
 * Lazily created process-wide Observable; publish sets the changed flag first, because
 * notifyObservers skips observers while that flag is clear.
 */
package com.garneria.lib.core.common.controller;

import java.util.Observable;

public class EventBus extends Observable {
    public static EventBus instance;

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void publish(Object object) {
        setChanged();
        notifyObservers(object);
    }

}
