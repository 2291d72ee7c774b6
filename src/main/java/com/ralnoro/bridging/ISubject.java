/*
 * Registry of observers that routes each request to one by name.
 */
package com.ralnoro.bridging;

public interface ISubject<T extends IObserver> {
    void add(T observer);
    void remove(T observer);
    String notifyObservers(String observerName, String requestContent);
}
