package com.lanlevia.dali.bean

/** A device as the server stores it, by its sid. */
class Device {
    var sid: String = ""
    var name: String? = null

    override fun toString(): String = "Device(sid=$sid, name=$name)"
}
