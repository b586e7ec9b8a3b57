/*
 * Sealed event type carrying a decoded barcode string back to its listener.
 */
package com.sydatix.camerax_mlkit_pack.core.state

sealed class BarcodeResultEvent {

    data class SuccessEvent(val barcodeResult: String) : BarcodeResultEvent()
}
