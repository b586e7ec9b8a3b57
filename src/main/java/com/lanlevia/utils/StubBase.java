package com.lanlevia.utils;

/**
 * dummy abstract class
 */
public abstract class StubBase {
}
