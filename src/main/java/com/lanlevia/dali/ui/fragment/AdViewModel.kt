package com.lanlevia.dali.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModel
import com.lanlevia.dali.R

/**
 * The cover (R.layout.main) that AdViewFragmennt shows in adFrame while the page starts loading.
 */
class AdViewModel : ViewModel() {
    var coverView: View? = null
        private set

    fun initView(view: View) {
        coverView = view
        view.findViewById<TextView>(R.id.ad_cover_text).setText(R.string.app_name)
    }
}
