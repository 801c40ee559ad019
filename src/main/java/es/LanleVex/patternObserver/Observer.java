/*
 * Defines a single no-argument callback, so implementers get no change data and must read any new
 * state themselves.
 */
package es.LanleVex.patternObserver;

public interface Observer {

    public void actualizar();
}
