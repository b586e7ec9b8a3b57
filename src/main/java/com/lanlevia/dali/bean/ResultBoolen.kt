package com.lanlevia.dali.bean

/** The server's answer to a create call. */
class ResultBoolen {
    var resp_code: Int? = null
    var datas: Boolean? = null

    override fun toString(): String = "ResultBoolen(resp_code=$resp_code, datas=$datas)"
}
