package com.lanlevia.dali.bean

/** The server's answer to /skip/api/device/queryById: resp_code < 0 when the device is unknown. */
class ResultDevice {
    var resp_code: Int? = null
    var datas: Device? = null

    override fun toString(): String = "ResultDevice(resp_code=$resp_code, datas=$datas)"
}
