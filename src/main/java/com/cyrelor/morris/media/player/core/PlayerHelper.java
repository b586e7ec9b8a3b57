/*
 * Exposes a static init method whose body performs no work.
 */
package com.cyrelor.morris.media.player.core;

public abstract class PlayerHelper {
    public static void init() {}
}
