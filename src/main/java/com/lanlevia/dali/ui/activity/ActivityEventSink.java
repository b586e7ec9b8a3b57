/*
 * Abstract class with no members, usable only through a subclass.
 */
package com.lanlevia.dali.ui.activity;

public abstract class ActivityEventSink {
}
