/*
 * Connects a native Android activity to the H5 page shown in a WebView. initwebView must run
 * before any other call, because webView and myWebChromeClient are lateinit and are set only
 * there. Native events such as video progress, login, payment, ads, scan results and clipboard
 * text reach the page as javascript: URLs. Those URLs are loaded on the main thread.
 * onActivityResult and onResume read results and intent extras and store scanned values in
 * LocalStorage, and back presses first ask the page's onBack() before the activity handles them.
 */
package com.lanlevia.dali.ui.activity

import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.lanlevia.dali.ui.base.BaseViewModel
import com.lanlevia.dali.ui.fragment.VideoPlayerViewModel
import com.lanlevia.dali.utils.JsBridge
import com.lanlevia.dali.utils.MyWebSettings
import com.lanlevia.dali.utils.MyWebViewClient
import com.lanlevia.dali.utils.WebViewChromeClient
import com.lanlevia.utils.AppConfigHelper
import com.lanlevia.utils.BitmapHelper
import com.lanlevia.utils.LocalStorage
import com.lanlevia.utils.PhotoChooser
import com.king.camera.scan.CameraScan
import com.telnero.model.ResultListInfo
import com.telnero.model.ResultKeys
import com.lanlevia.dali.utils.FileHelper
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class MainWebViewModel : BaseViewModel() {
	lateinit var webView: WebView

	val TAG = "WebViewModel";

	var activity: Activity? = null

	var constraintLayout: ConstraintLayout? = null;
	/**
	 * Holds the last resultCode seen by onActivityResult, and onResume reads it. It starts at 0,
	 * which is RESULT_CANCELED, so the file-chooser cancel branch in onResume can also run before
	 * any result arrives.
	 */
	private var mResultCode: Int = 0;

	var activityFragment: FragmentActivity? = null;

	private lateinit var myWebChromeClient: WebViewChromeClient;

	/**
	 * Selects the orientation branch in onWebTryToBack; initwebView resets it to false.
	 */
	private var mIsShowVideo: Boolean = false;

	/**
	 * Bound to the main looper, so the progress push starts on the UI thread. For what == 1 it
	 * turns the player position from milliseconds into seconds with Long division, so 95500
	 * becomes 95.
	 */
	private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
		override fun handleMessage(msg: Message) {
			super.handleMessage(msg)
			if (msg.what == 1) {
				Log.e(
					"Kotlin",
					"接收通过sendEmptyMessageDelayed()发送过来的消息"
				)
				loadVideoTime(VideoPlayerViewModel.currentPosition / 1000);
			}
		}
	}

	fun initwebView(
		activity: Activity,
		activityFragment: FragmentActivity,
		webView: WebView,
		constraintLayout: ConstraintLayout
	) {
		this.activity = activity
		this.webView = webView;
		this.activityFragment = activityFragment;
		this.constraintLayout = constraintLayout;

		// Clears the shared static reload flag on every init; each page-loading method below
		// clears it too.
		WebViewChromeClient.pendingReload = false;
		this.mIsShowVideo = false;

		// Hands this handler to the player through a static field, so progress messages reach this
		// instance.
		VideoPlayerViewModel.mHandler = mHandler;

		webView.setVerticalScrollBarEnabled(false);//垂直不显示
		webView.setHorizontalScrollBarEnabled(false);//水平

		val myWebViewClient = MyWebViewClient(activityFragment)
		MyWebSettings().configure(webView, activityFragment)

		webView.setWebViewClient(myWebViewClient)
		myWebChromeClient = WebViewChromeClient(
			activityFragment,
			constraintLayout,
			webView
		)
		webView.setWebChromeClient(myWebChromeClient);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	fun loadVideoTime(time: Long) {
		Log.i("提交保存时间", "" + time)

		// WebView calls must run on the main thread, so every push to the page moves there
		// whatever thread the caller is on.
		CoroutineScope(Dispatchers.Main).launch {
			// The time is passed to the page as a quoted string, so 95 becomes
			// javascript:putVideoProgress("95").
			webView.loadUrl(
				String.format(
					"javascript:%s(\"%s\")",
					"putVideoProgress",
					"" + time
				)
			);
		}
	}

	fun loadWechatLoginOk2(code: String) {
		Log.i("微信登录成功", "" + code)
		CoroutineScope(Dispatchers.Main).launch {
			webView.loadUrl(
				String.format(
					"javascript:%s(\"%s\")",
					"wechatLoginOk2",
					code
				)
			);
		}
	}

	/**
	 * Passes openid and access_token in that order, each placed as-is between double quotes.
	 */
	fun loadWechatLoginOk(openid: String, access_token: String) {
		Log.i("微信登录成功", "" + openid)
		CoroutineScope(Dispatchers.Main).launch {
			webView.loadUrl(
				String.format(
					"javascript:%s(\"%s\", \"%s\")",
					"wechatLoginOk",
					openid,
					access_token
				)
			);
		}
	}

	/**
	 * JSONObject.quote adds the surrounding quotes itself, so the format has none: text a"b
	 * becomes setClipboar("a\"b").
	 */
	fun loadClipboar(text: String) {
		Log.i("设置剪辑板内容", "" + text);
		CoroutineScope(Dispatchers.Main).launch {
			// 以 JS 字符串字面量传入，防止剪辑板内容注入脚本
			webView.loadUrl(String.format("javascript:%s(%s)", "setClipboar", JSONObject.quote(text)));
		}
	}

	/**
	 * Calls the same gotoPage function as loadGotoPage, but also clears pendingReload.
	 */
	fun loadUrl(url: String) {
		Log.i("加载地址", url);
		WebViewChromeClient.pendingReload = false;

		CoroutineScope(Dispatchers.Main).launch {
			webView.loadUrl(String.format("javascript:%s(\"%s\")", "gotoPage", url));
		}
	}

	/**
	 * name is inserted unquoted as the function to call and only data is quoted. The QR scan
	 * branch uses this to reach a function the page chose.
	 */
	fun loadFunc(name: String, data: String) {
		Log.i("执行函数", "" + name + ":" + data);
		CoroutineScope(Dispatchers.Main).launch {
			// 以 JS 字符串字面量传入，防止数据注入脚本
			webView.loadUrl(String.format("javascript:%s(%s)", name, JSONObject.quote(data)));
		}
	}

	fun loadGotoPage(page: String) {
		Log.i("打开界面", "" + page);
		CoroutineScope(Dispatchers.Main).launch {
			webView.loadUrl(String.format("javascript:%s(\"%s\")", "gotoPage", page));
		}
	}

	/**
	 * Set just before this class forwards a back press to the activity. The next onBackPressed
	 * clears it and returns false, so that press is not handled again.
	 */
	var isonWebTryToBack = false;

	/**
	 * res picks payOk or payError, and it is still sent as the string "true" or "false" in the
	 * first argument.
	 */
	fun setPayRes(res:Boolean,id:String) {
		Log.i("设置支付结果", "" + res + "," + id);
		CoroutineScope(Dispatchers.Main).launch {
			if (res) {
				webView.loadUrl(String.format("javascript:payOk(\"%s\",\"%s\")",res.toString(),id));
			}
			else {
				webView.loadUrl(String.format("javascript:payError(\"%s\",\"%s\")",res.toString(),id));
			}
		}
	}

	fun setAdRes(tag: String, res: String) {
		Log.i("设置广告结果", "" + res + "," + tag);
		CoroutineScope(Dispatchers.Main).launch {
			// Uses single quotes around res, and tag names the JS function.
			val js = String.format("javascript:%s('%s')", tag, res);
			webView.loadUrl(js);
		}
	}

	/**
	 * The VIN and plate branches need RESULT_OK and an intent. The file-chooser and QR branches
	 * run for any resultCode. mResultCode is recorded first so onResume can see a cancel.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
		mResultCode = resultCode;
		if (resultCode == RESULT_OK && intent != null && requestCode == JsBridge.VIN_SCAN_REQUEST) {
			// 获取识别结果
			val result = intent.getStringExtra(ResultKeys.RESULT_KEY)
			// Returning here leaves any temporary scan images undeleted.
			if (result == null) {
				Toast.makeText(activityFragment, "未识别到VIN,请对准车架号", Toast.LENGTH_LONG).show();
				return;
			}
			// A missing code defaults to -1, which getVinListResult treats as a failure.
			val recogCode: Int = intent.getIntExtra(ResultKeys.RECOG_CODE_KEY, -1)
			val thumbPath: String? = intent.getStringExtra(ResultKeys.THUMB_PATH_KEY)
			val areaPath: String? = intent.getStringExtra(ResultKeys.AREA_PATH_KEY)
			val rule: Int = intent.getIntExtra(ResultKeys.RULE_KEY, 0)
			if (thumbPath == null || thumbPath.isBlank()) {
				Toast.makeText(activityFragment, "图片错误", Toast.LENGTH_LONG).show();
				return;
			}

			val res: ResultListInfo = getVinListResult(result, rule, recogCode)

			// The key is "VIN" only when recogCode was 0, so the failure text with its errorCode
			// is never uploaded or stored as ScanVin2.
			if (res.key == "VIN" && res.value.isNotEmpty()
			) {

				val bitmapHelper = BitmapHelper()
				bitmapHelper.uploadImageAsync(File(thumbPath), res.value, true)
				val appStorage = LocalStorage.newInstance
				appStorage.putString("ScanVin2", res.value);
			} else {
				Toast.makeText(activityFragment, "图片中未识别到车架号", Toast.LENGTH_LONG).show();
			}

			// The preview is stored even when recognition failed. A null base64 result is stored
			// as an empty string.
			val thumbImg = BitmapHelper().decodeBitmap(thumbPath)
			if (thumbImg != null) {
				val base64Str = BitmapHelper().bitmapToBase64(thumbImg)
				val appStorage = LocalStorage.newInstance
				appStorage.putString("ScanVinImageBase64", base64Str ?: "")
			}

			// The temporary images are deleted only after the thumbnail has been decoded.
			FileHelper.deleteFile(File(thumbPath));

			if (areaPath != null) {
				FileHelper.deleteFile(File(areaPath));
			}

		} else if (resultCode == RESULT_OK && intent != null && requestCode == JsBridge.PLATE_SCAN_REQUEST) {
			//匹配到结果
			val result = intent.getStringExtra("result")
			val imgSamllPath = intent.getStringExtra("imgSamllPath")
			val imgAreaPath = intent.getStringExtra("imgAreaPath")
			val imgBasePath = intent.getStringExtra("imgBasePath")
			if (result == null || imgSamllPath == null || imgSamllPath.isBlank()) {
				Toast.makeText(activityFragment, "图片中未识别到车牌", Toast.LENGTH_LONG).show();
				return;
			}

			// getCarListResult throws JSONException when result is not JSON or has no plateNumber.
			// In that case nothing is stored and no file is deleted.
			try {
				val res = getCarListResult(result)

				val bitmapHelper = BitmapHelper()
				bitmapHelper.uploadImageAsync(File(imgSamllPath), res.value, true)
				var appStorage = LocalStorage.newInstance
				appStorage.putString("ScanPlate", res.value);

				var thumbImg = BitmapHelper().decodeBitmap(imgSamllPath)
				if(thumbImg!=null) {
					val base64Str = BitmapHelper().bitmapToBase64(thumbImg)
					appStorage = LocalStorage.newInstance
					appStorage.putString("ScanPlateImageBase64", base64Str ?: "")
				}

				FileHelper.deleteFile(File(imgSamllPath));

				if (imgAreaPath != null) {
					FileHelper.deleteFile(File(imgAreaPath));
				}

				if (imgBasePath != null) {
					FileHelper.deleteFile(File(imgBasePath));
				}
				Log.i(TAG, "车牌：" + res.value)
			} catch (e: JSONException) {
				e.printStackTrace()
			}
		} else {
			// When activity is set, the pending chooser callback goes to PhotoChooser, even on
			// cancel. It is then cleared so it is not used a second time.
			if (requestCode == PhotoChooser.getRequestCode()) {
				if (this.activity != null) {
					PhotoChooser.handleActivityResult(
						this.activity!!,
						requestCode,
						intent,
						myWebChromeClient.filePathCallback,
						WebViewChromeClient.uploadUri
					)
					myWebChromeClient.filePathCallback = null
				}
			} else {
				// The scanning screen sends back the JS function name, so loadFunc delivers the
				// scan text to the function the page asked for.
				if (requestCode == JsBridge.QR_SCAN_REQUEST && intent != null) {
					val funName = intent.getStringExtra(JsBridge.funNameKey)
					val obj = intent.getStringExtra(CameraScan.SCAN_RESULT)
					if (funName != null && obj != null) {
						loadFunc(funName, obj)
					}
				}
			}

		}

	}

	/**
	 * The first back press is consumed and handed to the page. The press the activity re-issues
	 * while isonWebTryToBack is true returns false.
	 */
	override fun onBackPressed(): Boolean {
		if (!isonWebTryToBack) {
			onWebTryToBack();

			return true;
		} else {
			isonWebTryToBack = false;
		}

		return false;
	}

	/**
	 * The clipboard is checked only after privacy consent is stored. Exceptions there are caught
	 * so the intent checks below still run.
	 */
	override fun onResume(intent: Intent) {
		try {
			if (activityFragment != null) {
				val appStorage = LocalStorage.newInstance
				val isAllowPrivacy = appStorage.getBoolean("isAllowPrivacy");

				if (isAllowPrivacy) {
					Log.i(TAG, "剪辑板检查")
					val clipText = getClipboardContent();

					if (clipText != null && clipText.isNotEmpty()) {
						// Only short tagged text is forwarded. A 30-character text containing
						// "#修车" is sent, while a 125-character one is not.
						if (clipText.length < 125 && clipText.contains("#修车")) {
							loadClipboar(clipText);
						}
					}
				}
			}
		} catch (e: Exception) {
			e.printStackTrace();
		}
		// in_group defaults to -1, so only values of 0 or more count. For example, 42 is stored as
		// "42" and the page opens the IM screen. The extra is removed so a later resume does not
		// repeat this.
		var activitySate = intent.getLongExtra("in_group", -1);
		if (activitySate > -1) {
			Log.i(TAG, "消息:" + activitySate);
			var appStorage = LocalStorage.newInstance

			appStorage.putString("in_group", "" + activitySate);
			intent.removeExtra("in_group");
			loadUrl("/pages/daliIm/main/index");
		} else {
			var date: String? = intent.getStringExtra("_date_");

			if (date != null && date.isNotEmpty()) {
				Log.i(TAG, "点击通知消息:" + date)
				var appStorage = LocalStorage.newInstance
				appStorage.putString("_noti_date_", "" + date);
				intent.removeExtra("_date_");
			} else {
				// Runs only when neither extra is present. A cancelled result makes the waiting
				// file chooser receive null. mResultCode is not reset here.
				if (mResultCode == RESULT_CANCELED) {
					try {
						myWebChromeClient.deliverFileChooserResult(null);
					} catch (e: Exception) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * getString throws when plateNumber is missing, and the caller's catch handles this.
	 */
	private fun getCarListResult(str: String): ResultListInfo {
		val json = JSONObject(str)
		val res = ResultListInfo()
		res.key = "车牌号码"
		res.value = json.getString("plateNumber")
		return res
	}

	private fun getVinListResult(vin: String, rule: Int, recogCode: Int): ResultListInfo {
		val res = ResultListInfo()

		// A recogCode of 0 marks success, and any other value becomes a failure entry that
		// includes the code.
		if (recogCode == 0) {
			res.key = "VIN"
			res.value = vin
		} else {
			res.key = "识别失败"
			res.value = "图像中未发现VIN码,errorCode:$recogCode"
		}
		return res
	}

	fun reload() {
		WebViewChromeClient.pendingReload = false;

		webView.reload();
	}

	/**
	 * AppConfigHelper.getH5Url is called on a new thread. The URL goes into the static HostUrl,
	 * and the toast and page load then run on the main thread.
	 */
	fun loadUI() {
		WebViewChromeClient.pendingReload = false;

		Thread {
			val toastMsg = "欢迎使用修车助手";

			var severUrl = AppConfigHelper.getH5Url();

			MainWebviewActivity.HostUrl = severUrl;

			CoroutineScope(Dispatchers.Main).launch {
				Log.i("服务器地址", "${MainWebviewActivity.HostUrl}");

				Toast.makeText(activityFragment, toastMsg, Toast.LENGTH_LONG).show()

				loadWeb(MainWebviewActivity.HostUrl);
			}

		}.start()
	}

	fun loadWeb(url: String) {
		WebViewChromeClient.pendingReload = false;

		// Posting to the view's queue defers the load until the WebView handles it. loadUrl is
		// followed immediately by reload.
		webView.post(java.lang.Runnable {
			webView.loadUrl(url);
			webView.reload();
		})

	}

	fun onWebTryToBack() {

		// The callback gets the page's result as text. toBoolean is true only for "true" in any
		// letter case, and any other value lets native code handle the back press.
		this.webView.evaluateJavascript("javascript:onBack()") { value ->
			//此处为 js 返回的结果
			isonWebTryToBack = false;
			if (!value.toBoolean()) {
				if (!this.mIsShowVideo) {
					if (webView.canGoBack()) {
						webView.goBack()

						Log.i("返回-web", value)
					} else {
						// The flag is set before calling the activity, so its re-entrant
						// onBackPressed returns false instead of asking the page again.
						isonWebTryToBack = true;

						Log.i("返回-act", value)
						activityFragment!!.onBackPressed()
					}
				} else {
					if (this.activityFragment != null) {
						this.activityFragment!!.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					}
				}

				// Runs after every branch where the page did not handle back, whether it went
				// back, fell through to the activity or reset the orientation.
				myWebChromeClient.exitFullscreen();
			} else {
				Log.i("返回-web2", value)
			}
		}
	}

	//获取粘贴板数据
	fun getClipboardContent():String? {
		// Reads only item 0, the newest clip. It returns null when the clipboard is empty or that
		// item has no text.
		val clipboard: ClipboardManager = activityFragment!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
		val clipData: ClipData? = clipboard.getPrimaryClip()
		val clipCount: Int? = clipData?.getItemCount()
		//注意：只取最新复制的一条内容
		if (clipData != null && clipCount!! > 0) {
			val clipDataAt: ClipData.Item? = clipData?.getItemAt(0)
			if (clipDataAt != null && clipDataAt?.getText() != null) {
				val content: CharSequence? = clipDataAt.getText()
				Log.i(TAG, "剪辑板内容:" + content.toString())

				return content.toString()
			}
		}
		return null
	}
}
