/*
 * Abstract class with no members, so it supplies no behavior of its own.
 */
package com.cyrelor.morris.media.player.core;

public abstract class MediaCoreConstants {
}
