/*
 * Empty abstract class that can only be instantiated via subclasses.
 */
package com.lanlevia.dali.ui.activity;

public abstract class ActivityStateHolder {
}
