/*
 * Marker interface with no methods; ApiCallback implements it and LogApi accepts it as a
 * parameter.
 */
package com.meltara.speech.network;

public interface ResponseMarker {
}
