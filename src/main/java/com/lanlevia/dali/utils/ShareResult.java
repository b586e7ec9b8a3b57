/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.lanlevia.dali.utils;

public abstract class ShareResult {
}
