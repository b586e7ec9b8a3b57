/*
 * Shows an error screen whose taps hand the reload to the hosting activity. Any tap hides the
 * label and retry button, shows a Lottie loading animation, and posts message 13 to
 * MainWebviewActivity.MHandler. Only init swaps the views back, and it runs when the view is
 * created and whenever the fragment is shown again after being hidden. onCreateView must assign
 * the lateinit view fields before init or initOnClick run.
 */
package com.lanlevia.dali.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.lanlevia.dali.databinding.FragmentWeb404Binding
import com.lanlevia.dali.ui.activity.MainWebviewActivity

/**
 * Retry screen. Tapping the label, the retry button or the image starts the same reload through
 * onReload.
 */
class Web404Fragment : Fragment() {
    private lateinit var _binding: FragmentWeb404Binding
    private lateinit var errorLabel: TextView
    private lateinit var retryButton: Button
    private lateinit var imageView: ImageView
    private lateinit var lottieAnimationView: LottieAnimationView

    /**
     * Puts back the error state: the animation is removed from layout and the label and button are
     * shown.
     */
    fun init() {
        lottieAnimationView.visibility = LottieAnimationView.GONE
        retryButton.visibility = Button.VISIBLE
        errorLabel.visibility = Button.VISIBLE
    }

    fun initOnClick() {
        retryButton.setOnClickListener {
            onReload()
        }
        errorLabel.setOnClickListener {
            onReload()
        }
        imageView.setOnClickListener {
            onReload()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentWeb404Binding.inflate(layoutInflater)
        errorLabel = _binding.tvErrorLab
        retryButton = _binding.tvErrorLab2
        imageView = _binding.imageView
        lottieAnimationView = _binding.avi2
        // The animation is set once per view; init and onReload only switch its visibility.
        lottieAnimationView.setAnimation("static/car-loading2-data.json")
        // Must come after the view assignments above, since it reads the lateinit fields.
        init()
        initOnClick()
        return _binding.root

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is shown again, this drops the loading animation a previous onReload
        // left visible.
        if (!hidden) {
            init()
        }
    }

    fun onReload() {
        Log.i("Web404Fragment", "刷新")
        lottieAnimationView.visibility = LottieAnimationView.VISIBLE
        // INVISIBLE rather than GONE keeps the space of both views, so the layout does not shift
        // while the animation plays.
        retryButton.visibility = Button.INVISIBLE
        errorLabel.visibility = Button.INVISIBLE
        // The fragment does not reload anything itself; the activity's handler acts on message 13.
        MainWebviewActivity.MHandler.sendEmptyMessage(13)

    }
}
