/*
 * Hosts a WebView page with optional back, orientation and fullscreen controls. The caller sets
 * url, quickBack, enableZoom, revolve and isPc before the view is created. onCreateView copies
 * them into WebViewModel, gives it the binding, runs initWeb and then loads url when it is
 * non-null. quickBack shows the back button, and revolve shows both the orientation and fullscreen
 * buttons. Back navigation goes through viewModel.onWebTryToBack, and when that returns false the
 * fragment forces portrait.
 */
package com.lanlevia.dali.ui.fragment

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lanlevia.dali.databinding.FragmentWebBinding
import com.lanlevia.dali.ui.activity.MainWebviewActivity
import com.lanlevia.dali.utils.WechatHelper

class WebFragment : Fragment() {
    private lateinit var viewModel: WebViewModel
    private lateinit var _binding: FragmentWebBinding
    private lateinit var changeScreen: ImageView
    private lateinit var back: ImageView
    private lateinit var fullscreenButton: ImageView
    private lateinit var topSpacer: ImageView
    private lateinit var webView: WebView

    /**
     * These flags are read only in onCreateView, so setting them later does not reach the view
     * model until the view is created again.
     */
    var url: String? = null
    var quickBack: Boolean = false
    var enableZoom: Boolean = false
    var revolve: Boolean = false
    var isPc = false

    companion object

    /**
     * Flips based on the current configuration: in landscape it requests portrait, otherwise
     * landscape, and it locks the activity to that orientation.
     */
    private fun changeOrientation() {
        val activity = requireActivity()
        activity.requestedOrientation = if (isLandscape()) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

    }

    private fun isLandscape(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentWebBinding.inflate(layoutInflater)
        changeScreen = _binding.changeScreen
        back = _binding.back
        fullscreenButton = _binding.fallsreen
        topSpacer = _binding.tvlap
        webView = _binding.webView
        // The view model is scoped to this fragment, so it can outlive a recreated view; init
        // hands it the fresh binding each time.
        viewModel = ViewModelProvider(this).get(WebViewModel::class.java)
        viewModel.init(_binding)

        viewModel.url = url
        viewModel.quickBack = quickBack
        viewModel.enableZoom = enableZoom
        viewModel.revolve = revolve
        viewModel.isPc = isPc
        viewModel.initWeb()
        // A null url leaves the WebView set up but with no page loaded.
        if (viewModel.url != null) {
            viewModel.loadWeb(viewModel.url!!)
        }


        if (quickBack) {
            back.visibility = ImageView.VISIBLE
        } else {
            back.visibility = ImageView.GONE
        }
        if (revolve) {
            changeScreen.visibility = ImageView.VISIBLE
            fullscreenButton.visibility = ImageView.VISIBLE
        } else {
            changeScreen.visibility = ImageView.GONE
            fullscreenButton.visibility = ImageView.GONE
        }

        // Using the same flag as value and mask turns hardware acceleration on for the whole
        // window; nothing is done when the fragment is not attached.
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        init()
        return _binding.root
    }


    fun init() {
        // Toggles the top spacer between collapsed and full height
        fullscreenButton.setOnClickListener {
            val layoutParams = topSpacer.layoutParams
            // A height of 0 means collapsed. A tap then sets the height to WechatHelper.cropTop
            // with the fullscreen icon, and the next tap goes back to 0 with the exit icon.
            if (layoutParams.height == 0) {
                layoutParams.height = WechatHelper.cropTop
                fullscreenButton.setImageResource(
                    com.lanlevia.dali.R.drawable.round_fullscreen_24
                )
            } else {
                layoutParams.height = 0
                fullscreenButton.setImageResource(
                    com.lanlevia.dali.R.drawable.round_fullscreen_exit_24
                )
            }
            // Reassigning layoutParams is what requests a new layout; changing the height field
            // alone does not.
            topSpacer.layoutParams = layoutParams

        }
        changeScreen.setOnClickListener {
            changeOrientation()
        }
        back.setOnClickListener {
            // When the page cannot go back, the fragment resets to portrait and sends message 32
            // to the activity's handler.
            if (!viewModel.onWebTryToBack()) {
                requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                MainWebviewActivity.MHandler
                    .sendEmptyMessage(32)
            }
        }
    }

    /**
     * Returns whether the view model handled the back step. On false it only resets orientation
     * and sends no message, leaving the next step to the caller.
     */
    fun onWebTryToBack(): Boolean {
        val canBack = viewModel.onWebTryToBack()
        if (!canBack) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        return canBack

    }


}
