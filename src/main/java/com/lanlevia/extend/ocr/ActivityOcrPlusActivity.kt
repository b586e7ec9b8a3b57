package com.lanlevia.extend.ocr

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanlevia.dali.R
import com.lanlevia.dali.databinding.ActivityActivityOcrPlusBinding

/**
 * The VIN screen: hosts the scanner (ActivityOcrFragment) in container_ocr. Its 确认查询 closes the
 * screen with the VIN stored; nothing shows the result screen (ActivityOcrResFragment).
 */
class ActivityOcrPlusActivity : AppCompatActivity() {
    private lateinit var binding: ActivityActivityOcrPlusBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityActivityOcrPlusBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_ocr, ActivityOcrFragment.newInstance()).commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) ActivityOcrFragment.onDestroy()
    }
}
