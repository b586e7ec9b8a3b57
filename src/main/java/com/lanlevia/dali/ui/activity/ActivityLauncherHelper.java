/*
 * Memberless abstract class; instances exist only as some subclass.
 */
package com.lanlevia.dali.ui.activity;

public abstract class ActivityLauncherHelper {
}
