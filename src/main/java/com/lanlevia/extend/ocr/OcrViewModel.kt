/*
 * Declares an empty ViewModel with no state or methods.
 */
package com.lanlevia.extend.ocr

import androidx.lifecycle.ViewModel

class OcrViewModel: ViewModel()
