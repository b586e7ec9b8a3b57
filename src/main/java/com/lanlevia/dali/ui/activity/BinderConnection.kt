/*
 * Casts the connected IBinder to IMyBinder, stores it in BinderHolder and calls onServiceBound on
 * it. A disconnect leaves the stored binder in place.
 */
package com.lanlevia.dali.ui.activity

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.lanlevia.dali.service.IMyBinder

class BinderConnection:ServiceConnection{
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // 利用IBinder拿到服务对象
        BinderHolder.myBinder = service as IMyBinder
        // 与服务绑定完成以后,调用服务内的某个方法
        BinderHolder.myBinder.onServiceBound()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
    }
}
