/*
 * Final class with no fields or methods, so it does nothing on its own.
 */
package com.cyrelor.morris.media.player.core;

public final class RenderTextureViewKt {
}
