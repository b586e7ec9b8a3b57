/*
 * Builds and sizes a consent dialog, and records whether consent has been given. The nested
 * Builder takes optional positive and negative listeners, inflates the layout and wires its
 * buttons and two links. The links open another activity, passing a "xieyi" extra. Callers call
 * create() and then one of the show overloads, which set the window height after the dialog is
 * shown. The companion functions combine a marker file in app storage with a stored flag.
 */
package com.lanlevia.extend.xieyi

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.lanlevia.dali.R
import com.lanlevia.utils.LocalStorage
import java.io.File

class XieyiDialog : Dialog {
    /**
     * Both constructors unwrap the nullable context with !!, so a null context throws before a
     * dialog exists.
     */
    constructor(context: Context?): super(context!!)
    constructor(context: Context?, theme: Int) : super(context!!, theme)
    override fun show() {
        super.show()
    }

    fun show(height: Int){
        // The height, in pixels, is written to the window attributes only after super.show() has
        // run.
        super.show()
        val dialogWindow = window
        val lp = dialogWindow!!.attributes

        lp.height = height
        dialogWindow!!.attributes = lp
    }

    fun show(activity: Activity, height: Double){
        super.show()
        val metrics = activity.resources.displayMetrics
        // The argument is a fraction of the screen height. For example, 0.6 on a 2000-pixel-tall
        // display gives 1200, and toInt() drops any fraction.
        var dialogHeight = (metrics.heightPixels*height).toInt()
        val dialogWindow = window
        val lp = dialogWindow!!.attributes

        lp.height = dialogHeight
        dialogWindow.attributes = lp
    }

    class Builder(private val context: Context) {
        private var positiveButtonClickListener: DialogInterface.OnClickListener? = null
        private var negativeButtonClickListener: DialogInterface.OnClickListener? = null

        fun setPositiveButton(listener: DialogInterface.OnClickListener): Builder {
            positiveButtonClickListener = listener
            return this
        }
        fun setNegativeButton(listener: DialogInterface.OnClickListener): Builder {
            negativeButtonClickListener = listener
            return this
        }
        fun create(): XieyiDialog {
            val inflater = context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // instantiate the dialog with the custom Theme
            val dialog = XieyiDialog(context, R.style.CustomDialog)
            // The layout is inflated without a parent and added with full width and wrap-content
            // height. setContentView below then sets this same view as the content.
            val layout = inflater.inflate(R.layout.dialog_xieyi, null)
            dialog.addContentView(layout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Each button is hidden when no listener was set before create(). Clicks pass the
            // dialog and the button constant, so dismissing is left to the listener.
            if (positiveButtonClickListener != null) {
                layout.findViewById<Button>(R.id.button).setOnClickListener{ positiveButtonClickListener!!.onClick(dialog, Dialog.BUTTON_POSITIVE) }
            } else {
                layout.findViewById<Button>(R.id.button).visibility = View.GONE
            }
            if (negativeButtonClickListener != null) {
                layout.findViewById<Button>(R.id.button2).setOnClickListener{ negativeButtonClickListener!!.onClick(dialog, Dialog.BUTTON_NEGATIVE) }
            } else {
                layout.findViewById<Button>(R.id.button2).visibility = View.GONE
            }

            // Both links start the same activity by explicit class name. Only the "xieyi" extra
            // differs: 1 here and 2 for the second link.
            layout.findViewById<TextView>(R.id.xieyi1).setOnClickListener{
                var intent=Intent()
                intent.setClassName("com.lanlevia.dali","com.lanlevia.extend.xieyi.XieyiActivity2")
                intent.putExtra("xieyi",1)
                context.startActivity(intent)
            }

            layout.findViewById<TextView>(R.id.xieyi2).setOnClickListener{
                var intent=Intent()
                intent.setClassName("com.lanlevia.dali","com.lanlevia.extend.xieyi.XieyiActivity2")
                intent.putExtra("xieyi",2)
                context.startActivity(intent)
            }
            dialog.setContentView(layout)
            return dialog
        }
    }
    companion object {

        // True until the marker file exists or privacy consent has been stored
        fun isFirst(activity: Context): Boolean {
            // The marker file is checked first. The stored flag is consulted only when the file is
            // absent.
            if(File(activity.filesDir, "isFirst.lk").exists()){
                return false
            }else{
                if (LocalStorage.newInstance.getBoolean("isAllowPrivacy")) {
                    return false
                }
            }
            return true
        }

        // Writes the marker file and stores privacy consent
        fun makeFirst(activity: Context): Boolean {
            // createNewFile's result is ignored, so an existing file causes no error, and the
            // function always returns true.
            File(activity.filesDir, "isFirst.lk").createNewFile()
            LocalStorage.newInstance.putString("isAllowPrivacy", "true")
            return true
        }

    }

}
