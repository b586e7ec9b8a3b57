/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.syrirex.ioslike.model;

public abstract class BaseModel {
}
