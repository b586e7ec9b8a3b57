/*
 * Abstract class declaring nothing, so only subclasses carry behaviour.
 */
package com.lanlevia.dali.ui.activity;

public abstract class ActivityResultHolder {
}
