/*
 * Keeps a lazily created list of observers and, on notification, calls actualizar on each in the
 * order they were added.
 */
package es.LanleVex.patternObserver;

import java.util.ArrayList;

public class Observable {

    /**
     * transient: Sitio is Serializable and its observers (activities) are not.
     */
    private transient ArrayList<Observer> observers;

    public void agregarObserver(Observer o) {
        if (observers == null)
            observers = new ArrayList<Observer>();
        // Duplicates are not checked, so an observer added twice is called twice per notification.
        observers.add(o);
    }

    public void notificarObservers() {
        if (observers == null)
            return;
        for (Observer o : observers)
            o.actualizar();
    }
}
