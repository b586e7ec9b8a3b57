/*
 * Raw Retrofit Callback base for calls whose responses are neither typed nor inspected.
 */
package com.meltara.speech.network;

import retrofit2.Callback;

public abstract class EmptyCallback implements Callback {
}
