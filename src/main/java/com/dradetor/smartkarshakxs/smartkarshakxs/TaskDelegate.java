/*
 * Declares one callback that passes a status string to whichever class implements it.
 */
package com.dradetor.smartkarshakxs.smartkarshakxs;

public interface TaskDelegate {
    void OnStatusUpdate(String StatusString);
}
