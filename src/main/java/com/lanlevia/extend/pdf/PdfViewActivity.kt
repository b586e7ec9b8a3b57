/*
 * Shows a downloaded PDF full screen, with a progress bar, an orientation toggle and a back
 * button, and hands the work to PdfViewModel. onCreate must run before onStart. It gives the view
 * model this activity's views, context and cache directory, and the view model's onStart then uses
 * them to fetch and open the file named by the intent's "url" extra.
 */
package com.lanlevia.extend.pdf

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import com.lanlevia.dali.databinding.ActivityPdfBinding
import com.lanlevia.extend.base.BaseFullActivity
import com.github.barteksc.pdfviewer.PDFView

class PdfViewActivity : BaseFullActivity() {
    val TAG = "PdfViewActivity"
    lateinit var pdfView: PDFView

    lateinit var pdfViewbar: ProgressBar
    lateinit var change: ImageView
    lateinit var back: ImageView

    /**
     * Asks for the opposite of the current orientation. The activity is then recreated, and its
     * onDestroy resets the view model's loaded flag, so the next onStart reopens the cached file
     * into the new views.
     */
    private fun changeOrientation() {
        requestedOrientation = if (isLandscape()) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    private fun isLandscape(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    private lateinit var _binding: ActivityPdfBinding
    private lateinit var viewModel: PdfViewModel
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityPdfBinding.inflate(layoutInflater)
        setContentView(_binding.root)
        viewModel = ViewModelProvider(this)[PdfViewModel::class.java]
        pdfView = _binding.pdfView
        pdfViewbar = _binding.pdfViewBar
        change = _binding.change
        back = _binding.back
        // These must be set before onStart runs, because the view model reads them there.
        viewModel.context = this
        viewModel.pdfView = pdfView
        viewModel.pdfViewbar = pdfViewbar
        viewModel.cacheDir = cacheDir
        change.setOnClickListener {
            changeOrientation()
        }
        // Clears the viewer before finishing. onDestroy later runs the same cleanup again.
        back.setOnClickListener {
            viewModel.onDestroy()
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart(intent)
    }

}
