/*
 * Empty public class with no fields or methods; it carries no state or behavior.
 */
package com.lanlevia.dali;

public class DataBindingTriggerClass {
}
