/*
 * Collects texts, listeners and styles through chained setters, each returning the same builder
 * through apply, and only show turns them into views. show makes a fresh Dialog on every call from
 * the current fields, so one builder can show several dialogs and a later setter call affects only
 * later dialogs. The views are built in code: a vertical white column of title, content and a row
 * of two equal-width buttons, on a dialog window made transparent.
 */
package com.syrirex.ioslike.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.syrirex.ioslike.model.DialogTextStyle

/**
 * An iOS-style dialog: a title and a message over two buttons, cancel and confirm. A button click
 * runs its listener and closes the dialog.
 */
class DialogNormal(private val context: Context) {
    /**
     * Texts default to empty strings and listeners to no-ops, so show works with any setter left
     * uncalled; an empty title or content still adds its padded row.
     */
    private var title: CharSequence = ""
    private var titleClick: () -> Unit = {}
    private var content: CharSequence = ""
    private var contentClick: () -> Unit = {}
    private var confirm: CharSequence = ""
    private var confirmClick: () -> Unit = {}
    /**
     * Stays null until a style is set, and the button then keeps black text and the TextView's own
     * typeface.
     */
    private var confirmStyle: DialogTextStyle? = null
    private var cancel: CharSequence = ""
    private var cancelClick: () -> Unit = {}
    private var cancelBold = false
    private var cancelStyle: DialogTextStyle? = null
    private var cancelable = true

    fun setTitle(title: CharSequence) = apply { this.title = title }

    fun setTitleClickListener(listener: () -> Unit) = apply { titleClick = listener }

    fun setContent(content: CharSequence, listener: () -> Unit) = apply {
        this.content = content
        contentClick = listener
    }

    fun setConfirm(text: CharSequence, listener: () -> Unit) = apply {
        confirm = text
        confirmClick = listener
    }

    /** bold: the cancel text in bold. */
    fun setCancel(text: CharSequence, listener: () -> Unit, bold: Boolean) = apply {
        cancel = text
        cancelClick = listener
        cancelBold = bold
    }

    fun setCancelStyle(style: DialogTextStyle) = apply { cancelStyle = style }

    fun setConfirmStyle(style: DialogTextStyle) = apply { confirmStyle = style }

    fun setCanceledOnTouchOutside(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun show(): Dialog {
        val dialog = Dialog(context)
        // 16 dp in pixels, cut toward zero: at density 2.625 that is 42 px on the sides and 21 px
        // above and below each text.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        fun text(value: CharSequence, size: Float, click: () -> Unit) = TextView(context).apply {
            text = value
            textSize = size
            gravity = Gravity.CENTER
            setPadding(padding, padding / 2, padding, padding / 2)
            setTextColor(Color.BLACK)
            setOnClickListener { click() }
        }
        fun button(value: CharSequence, style: DialogTextStyle?, click: () -> Unit) =
            text(value, 16f) { click(); dialog.dismiss() }.apply {
                // The style replaces the black colour set in text, and its typeface replaces the
                // default one.
                style?.let { setTextColor(it.color); typeface = it.typeface }
            }
        val buttons = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(button(cancel, cancelStyle, cancelClick).apply {
                // Bold is applied on top of whatever typeface the style left, so a styled cancel
                // button can still be made bold.
                if (cancelBold) setTypeface(typeface, Typeface.BOLD)
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(button(confirm, confirmStyle, confirmClick),
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(text(title, 18f, titleClick).apply { setTypeface(typeface, Typeface.BOLD) })
            addView(text(content, 14f, contentClick))
            addView(buttons)
        }
        dialog.setContentView(root)
        // With the window background transparent, the white of root is the dialog's only
        // background.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This governs only touches outside the dialog; the dialog's own cancelable flag keeps its
        // default.
        dialog.setCanceledOnTouchOutside(cancelable)
        dialog.show()
        return dialog
    }
}
