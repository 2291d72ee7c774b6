/*
 * Protocol handler, found by its name, answering each request with a string.
 */
package com.ralnoro.bridging;

public interface IBridgeObserver extends IObserver {
    String handleProtocol(String requestContent);
    String getProtocolName();
}
