/*
 * Marker type bounding what an ISubject may register; declares no methods.
 */
package com.ralnoro.bridging;

public interface IObserver {}
