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
 * onRoad.
 */
class Web404Fragment : Fragment() {
    private lateinit var _binding: FragmentWeb404Binding
    private lateinit var tv_error_lab: TextView
    private lateinit var tv_try_lab: Button
    private lateinit var imageView: ImageView
    private lateinit var lottieAnimationView: LottieAnimationView

    fun init() {
        lottieAnimationView.visibility = LottieAnimationView.GONE
        tv_try_lab.visibility = Button.VISIBLE
        tv_error_lab.visibility = Button.VISIBLE
    }

    fun initOnLick() {
        tv_try_lab.setOnClickListener {
            onRoad()
        }
        tv_error_lab.setOnClickListener {
            onRoad()
        }
        imageView.setOnClickListener {
            onRoad()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentWeb404Binding.inflate(layoutInflater)
        tv_error_lab = _binding.tvErrorLab
        tv_try_lab = _binding.tvErrorLab2
        imageView = _binding.imageView
        lottieAnimationView = _binding.avi2
        // The animation is set once per view; init and onRoad only switch its visibility.
        lottieAnimationView.setAnimation("static/car-loading2-data.json")
        init()
        initOnLick()
        return _binding.root

    }

    /**
     * A hidden-then-shown fragment keeps its view, so init restores the labels and hides any
     * animation left running from the last retry.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            init()
        }
    }

    fun onRoad() {
        Log.i("Web404Fragment", "刷新")
        lottieAnimationView.visibility = LottieAnimationView.VISIBLE
        // INVISIBLE rather than GONE, so the labels keep their space and the layout does not shift
        // while loading.
        tv_try_lab.visibility = Button.INVISIBLE
        tv_error_lab.visibility = Button.INVISIBLE
        // Each tap sends another message 13; repeated taps are not filtered.
        MainWebviewActivity.MHandler.sendEmptyMessage(13)

    }
}
