package com.lanlevia.dali.bean

import com.google.gson.Gson

/**
 * A message synced to the server (/skip/api/userSyncMsg/create). tag: "2" page load error,
 * "3" crash. toString() is the JSON object that the server gets.
 */
class UserSyncMsg {
    var uid: String = ""
    var tag: String = ""
    var sender: String = ""
    var msg: String = ""
    var time: String = ""

    override fun toString(): String = Gson().toJson(this)
}
