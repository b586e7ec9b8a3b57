/*
 * Shows the result of a VIN scan, which is the image saved as tmpVin.png in the app's files
 * directory plus the text from ActivityOcrFragment.vin in an editable field. Every edit runs
 * checkVin, which enables the confirm button only for 17-character text that checkString accepts.
 * From this screen the user can copy the text to the clipboard, or return to ActivityOcrFragment
 * in container_ocr to scan again. The user can also save the text under "ScanVin" in LocalStorage
 * and close the activity. initViews must run after the binding is inflated, because every view
 * field is taken from it.
 */
package com.lanlevia.extend.ocr

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.lanlevia.dali.R
import com.lanlevia.dali.databinding.FragmentOcrResBinding
import com.lanlevia.utils.LocalStorage

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ActivityOcrResFragment : Fragment() {

    /**
     * Set in onCreateView; reading binding while this is null throws.
     */
    private var _binding: FragmentOcrResBinding? = null
    private val binding get() = _binding!!
    private lateinit var viewModel: OcrViewModel
    private lateinit var imageViewTmp: ImageView
    private lateinit var editTextText: EditText
    private lateinit var textView_rel: TextView
    private lateinit var textView_copy: TextView
    private lateinit var camera_capture_button: Button



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(OcrViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentOcrResBinding.inflate(inflater, container, false)
        initViews()
        val root: ConstraintLayout = binding.root
        return root
    }

    /**
     * The image and text are reloaded each time the fragment starts, so a newer tmpVin.png and
     * value show on return; any exception here leaves the views as they were.
     */
    override fun onStart() {
        super.onStart()
        try {
            val outputDir = requireActivity().filesDir
            val outputFile = File(outputDir, "tmpVin.png")
            imageViewTmp.setImageURI(Uri.fromFile(outputFile))
            // setText fires afterTextChanged, so checkVin sets the button state for the loaded
            // value straight away.
            editTextText.setText(ActivityOcrFragment.vin)
        }catch (_:Exception){}


    }
    @SuppressLint("SetTextI18n")
    private fun initViews() {
        imageViewTmp = binding.imageViewTmp
        editTextText = binding.editTextText
        textView_rel = binding.textViewRel
        textView_copy = binding.textViewCopy
        camera_capture_button = binding.cameraCaptureButton

        textView_rel.setOnClickListener {
            requireActivity().runOnUiThread {
                // The new ActivityOcrFragment replaces this fragment without a back-stack entry.
                parentFragmentManager.beginTransaction().replace(R.id.container_ocr, ActivityOcrFragment.newInstance()).commit()
            }
        }
        textView_copy.setOnClickListener {
            // The clipboard work runs on the IO dispatcher, so the toast is posted back to the
            // main thread.
            lifecycleScope.launch(Dispatchers.IO) {
                val clipboard = requireActivity().getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The copied value is the VIN as the field shows it, with the user's corrections.
                val clip = ClipData.newPlainText("Label", editTextText.text.toString())
                clipboard.setPrimaryClip(clip)
                requireActivity().runOnUiThread {
                Toast.makeText(requireActivity(), "已复VIN到剪贴板", Toast.LENGTH_SHORT).show()
                }
            }
        }
        camera_capture_button.setOnClickListener {
            requireActivity().runOnUiThread {
                // The VIN as the field shows it, with the user's corrections, is saved under
                // "ScanVin" before finish() so it is stored before the activity closes.
                LocalStorage.newInstance.putString("ScanVin", editTextText.text.toString())
                requireActivity().finish()
            }
        }

        editTextText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }


            override fun afterTextChanged(s: Editable?) {
                checkVin()
            }

        })
    }
    /**
     * For example, 16 characters skip the inner check, so the button is disabled and reads
     * "VIN不合法". Seventeen characters that checkString accepts enable it as "确认查询".
     */
    fun checkVin(){
        // 检查文本内容
        if (editTextText.text.length == 17) {
            if (checkString(editTextText.text.toString())) {
                // 如果文本有效，并且长度为17，使按钮可用
                camera_capture_button.isEnabled = true
                camera_capture_button.text = "确认查询"
                return
            }
        }
        // 如果文本无效或长度不为17，使按钮不可用
        camera_capture_button.isEnabled = false
        camera_capture_button.text = "VIN不合法"
    }
    /**
     * Returns true for every input, so in checkVin the length alone decides the button state.
     */
    fun checkString(input: String): Boolean {
        return true
    }
    companion object {
        fun newInstance(): ActivityOcrResFragment{
            return ActivityOcrResFragment()
        }
    }
}
