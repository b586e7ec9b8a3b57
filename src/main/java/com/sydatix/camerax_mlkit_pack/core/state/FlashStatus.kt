/*
 * Two-state flag that records whether the camera flash is on or off.
 */
package com.sydatix.camerax_mlkit_pack.core.state

enum class FlashStatus {
    ENABLED,
    DISABLED
}
