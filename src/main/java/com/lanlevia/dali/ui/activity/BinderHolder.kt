/*
 * Shared slot for the binder that BinderConnection stores; reading it before any bind throws.
 */
package com.lanlevia.dali.ui.activity

import com.lanlevia.dali.service.IMyBinder

abstract class BinderHolder{
    companion object{
        /**
         * 保存绑定后拿到的Binder对象
         */
        lateinit var myBinder: IMyBinder
    }
}
