/*
 * Declares one stop operation for something that runs a server.
 */
package com.lanlevia.dali.service;

public interface ServerControl {
    void stop();
}
