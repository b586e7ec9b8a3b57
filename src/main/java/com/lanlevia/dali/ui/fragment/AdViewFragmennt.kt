/*
 * Fragment that inflates R.layout.main and hands the inflated view to an AdViewModel scoped to
 * this fragment for setup; create() is a plain factory.
 */
package com.lanlevia.dali.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lanlevia.dali.R

class AdViewFragmennt : Fragment() {

    private lateinit var viewModel: AdViewModel

    companion object {
        fun create(): AdViewFragmennt {
            return AdViewFragmennt()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 创建布局文件
        val view = inflater.inflate(R.layout.main, container, false)
        // 将 View 传递给 ViewModel
        viewModel = ViewModelProvider(this).get(AdViewModel::class.java)
        // This runs on every onCreateView, so a recreated view is passed again to the same
        // retained view model.
        viewModel!!.initView(view)
        return view
    }
}
