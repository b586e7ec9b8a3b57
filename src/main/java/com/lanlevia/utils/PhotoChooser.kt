/*
 * Gets an image from either the camera or the gallery and returns the picked Uri through a
 * ValueCallback<Array<Uri>>. showImageSourceDialog first calls createImageUri, which names a cache
 * file, stores it in the shared currentPhotoFile and returns its FileProvider Uri. The choice in
 * the dialog then starts the camera or the gallery with the single code from getRequestCode.
 * handleActivityResult must then be called from the activity's result handler with that same Uri.
 * All state lives in the companion object, so only one pending pick is tracked at a time.
 */
package com.lanlevia.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.webkit.ValueCallback
import androidx.core.content.FileProvider
import java.io.File

/**
 * 文件和照片选择逻辑封装
 */
abstract class PhotoChooser {
    companion object {
        /**
         * Overwritten by each createImageUri call and never reset to null, so it keeps pointing at
         * the last named photo file.
         */
        private var currentPhotoFile: File? = null
        fun getCurrentPhotoFile(): File? {
            return currentPhotoFile
        }

        private fun setCurrentPhotoFile(currentPhotoFile: File?) {
            this.currentPhotoFile = currentPhotoFile
        }

        @JvmStatic
        fun getRequestCode(): Int {
            return reqCode
        }

        /**
         * 10000 + 2345 = 12345. Both startActivityForResult calls use this code, and
         * handleActivityResult matches on it.
         */
        private val reqCode: Int = 10000 + 2345

        /**
         * 创建用于存储拍摄图片的 Uri
         */
        fun createImageUri(activity: Activity): Uri {
            // Throws if externalCacheDir is null, for example when shared storage is unavailable.
            // The file name is the current millisecond time plus ".jpg".
            val externalCacheDir = activity.externalCacheDir!!
            externalCacheDir.mkdirs()
            val realFile = File(externalCacheDir, System.currentTimeMillis().toString() + ".jpg")
            // Only directories are created here; the photo file itself is created only when the
            // camera writes to it.
            realFile.parentFile?.mkdirs()

            setCurrentPhotoFile(File(realFile.path))

            // The authority must match a FileProvider declared as <package>.fileprovider whose
            // paths cover externalCacheDir, or getUriForFile throws IllegalArgumentException.
            val authority: String = activity.packageName + ".fileprovider"
            val imageUri: Uri =
                FileProvider.getUriForFile(activity, authority, currentPhotoFile!!)
            Log.d("ChoosePhotoFile", "realFile：" + realFile.path + ", imageUri: " + currentPhotoFile)
            return imageUri
        }

        @JvmStatic
        fun handleActivityResult(
            activity: Activity, requestCode: Int, intent: Intent?,
            filePathCallback: ValueCallback<Array<Uri>>?, imageUri: Uri?
        ) {
            // Other request codes are ignored. A matched code calls onReceiveValue exactly once
            // whenever the callback is non-null, and a null value means nothing was picked.
            if (requestCode == getRequestCode()) {
                // 用户选择图片后的回调
                if (intent != null && intent.data != null) {
                    val uri = intent.data as Uri
                    Log.d("ChoosePhotoFile", "file uri: $uri")

                    filePathCallback?.onReceiveValue(arrayOf<Uri>(uri))
                } else if (currentPhotoFile != null && currentPhotoFile!!.exists()) {
                    Log.d("ChoosePhotoFile", "take photo imageUri: $imageUri")
                    if (imageUri != null) {
                        filePathCallback?.onReceiveValue(arrayOf<Uri>(imageUri))
                    } else {
                        filePathCallback?.onReceiveValue(null)
                    }
                } else {
                    // 用户取消选择
                    filePathCallback?.onReceiveValue(null)
                }
            }
        }

        /*
        * 弹出图片来源选择框
        * Params:
        * activity: 上下文
        * */
        @JvmStatic
        fun showImageSourceDialog(activity: Activity, onCancel: () -> Unit): Uri {
            // The photo Uri is made before the user chooses, even when the gallery is picked
            // later. It is returned so the caller can keep it for handleActivityResult.
            val imageUri: Uri = createImageUri(activity)
            val options = arrayOf<CharSequence?>("拍照", "从相册选择")
            val builder = AlertDialog.Builder(activity)
            // Cancelling the dialog calls onCancel, while picking an item goes to
            // onPhotoSourceSelected instead.
            builder.setTitle("选择图片")
                .setItems(options, DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    onPhotoSourceSelected(
                        imageUri,
                        activity,
                        dialog,
                        which,
                        onCancel
                    )
                })
                .setOnCancelListener { onCancel() }
            builder.show()
            return imageUri
        }

        private fun onPhotoSourceSelected(imageUri: Uri, activity: Activity, dialog: DialogInterface?, which: Int, onCancel: () -> Unit) {
            // The indexes follow the options array: 0 is the camera, 1 is the gallery.
            // 取消 on the permission tips (code -1) cancels the choice too.
            val tipsListener = DialogInterface.OnClickListener { _, code -> if (code == -1) onCancel() }
            when (which) {
                0 -> {
                    // 拍照，打开相机
                    val takePictureIntent =
                        Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                    // 传入用于存储拍摄图片的 Uri
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                    // The camera is started only when the check reports that permission is held.
                    // Otherwise nothing is started here, and only tipsListener can call onCancel.
                    if (DialogDefault().checkCameraPermission(activity, tipsListener)) {
                        activity.startActivityForResult(takePictureIntent, getRequestCode())
                    }
                }

                1 -> {
                    if (DialogDefault().checkGalleryPermission(activity, tipsListener)) {
                        // 选择相册，打开相册
                        val chooseFileIntent = Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        )
                        activity.startActivityForResult(chooseFileIntent, getRequestCode())
                    }
                }
            }
        }
    }
}
