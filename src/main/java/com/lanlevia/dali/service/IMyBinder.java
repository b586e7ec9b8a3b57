package com.lanlevia.dali.service;

/**
 * What a client bound to WebServer gets: the server's control, and the call made once it is bound.
 */
public interface IMyBinder extends ServerControl {
    void onServiceBound();
}
