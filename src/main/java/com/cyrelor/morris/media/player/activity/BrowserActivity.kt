/*
 * Hosts the playback history list and hands any data Uri that the activity is started or restarted
 * with to PlayerRouter.dispatch. onCreate inflates the layout and fills the RecyclerView from the
 * fixed testVideoUrls list through CommonRecyclerViewAdapter. It then routes the launch intent's
 * Uri, and onNewIntent routes later Uris the same way without rebuilding the list.
 * registerResultRegistry, an override of BaseActivity, builds a PermissionHelper whose registered
 * storage entry depends on the SDK level, and on Android 13 and later it also calls the
 * notification permission request. coroutineContext makes the main dispatcher the coroutine
 * context this class exposes.
 */
package com.cyrelor.morris.media.player.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyrelor.morris.media.player.R
import com.cyrelor.morris.media.player.history.CommonRecyclerViewAdapter
import com.cyrelor.morris.media.player.history.HistoryItemData
import com.cyrelor.morris.media.player.router.PlayerRouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

class BrowserActivity : BaseActivity() {
    /**
     * Fixed list of stream addresses, mixing .mp4 files and .m3u8 playlists, shown as the history
     * entries. Some entries pass the address by name as videoUrl and others pass it positionally,
     * so the first constructor parameter of HistoryItemData must stay the video address. The list
     * is built once per activity instance, and its order is the order given to the adapter.
     */
    private val testVideoUrls =
        listOf(
            HistoryItemData(
                videoUrl =
                "https://media.example/vipdoc/video/class/2/68/19/1.新能源汽车基础知识_1696318987855_1.新能源汽车基础知识.mp4"
            ),
            HistoryItemData(videoUrl = "https://vod2.bdzybf7.com/20220330/nXfB2MH2/index.m3u8"),
            HistoryItemData(videoUrl = "https://new.qqaku.com/20230114/ICPkH26m/index.m3u8"),
            // 山东卫视
            HistoryItemData("https://stream7.iqilu.com/10339/upload_transcode/202002/18/20200218114723HDu3hhxqIT.mp4"),
            HistoryItemData("https://stream7.iqilu.com/10339/upload_transcode/202002/18/20200218093206z8V1JuPlpe.mp4"),
            HistoryItemData("https://stream7.iqilu.com/10339/article/202002/18/2fca1c77730e54c7b500573c2437003f.mp4"),
            HistoryItemData("https://stream7.iqilu.com/10339/upload_transcode/202002/18/20200218025702PSiVKDB5ap.mp4"),
            HistoryItemData("https://stream7.iqilu.com/10339/upload_transcode/202002/18/202002181038474liyNnnSzz.mp4"),
            HistoryItemData("https://stream7.iqilu.com/10339/article/202002/18/02319a81c80afed90d9a2b9dc47f85b9.mp4"),
            HistoryItemData("http://stream4.iqilu.com/ksd/video/2020/02/17/c5e02420426d58521a8783e754e9f4e6.mp4"),
            HistoryItemData("http://stream4.iqilu.com/ksd/video/2020/02/17/87d03387a05a0e8aa87370fb4c903133.mp4"),
            HistoryItemData("https://stream7.iqilu.com/10339/article/202002/17/c292033ef110de9f42d7d539fe0423cf.mp4"),
            HistoryItemData("http://stream4.iqilu.com/ksd/video/2020/02/17/97e3c56e283a10546f22204963086f65.mp4"),
            HistoryItemData("https://stream7.iqilu.com/10339/article/202002/17/778c5884fa97f460dac8d90493c451de.mp4"),
            HistoryItemData("https://stream7.iqilu.com/10339/upload_transcode/202002/17/20200217021133Eggh6zdlAO.mp4"),
            HistoryItemData("https://stream7.iqilu.com/10339/article/202002/17/4417a27b1a656f4779eaa005ecd1a1a0.mp4"),
            HistoryItemData("https://stream7.iqilu.com/10339/upload_transcode/202002/17/20200217104524H4D6lmByOe.mp4"),
            HistoryItemData("https://stream7.iqilu.com/10339/upload_transcode/202002/17/20200217101826WjyFCbUXQ2.mp4"),
            HistoryItemData("http://stream.iqilu.com/vod_bag_2016//2020/02/16/903BE158056C44fcA9524B118A5BF230/903BE158056C44fcA9524B118A5BF230_H264_mp4_500K.mp4"),
            HistoryItemData("https://stream7.iqilu.com/10339/upload_transcode/202002/16/20200216050645YIMfjPq5Nw.mp4"),
            HistoryItemData("https://stream7.iqilu.com/10339/article/202002/16/3be2e4ef4aa21bfe7493064a7415c34d.mp4"),
            HistoryItemData("https://stream7.iqilu.com/10339/upload_transcode/202002/09/20200209105011F0zPoYzHry.mp4"),
            HistoryItemData("https://stream7.iqilu.com/10339/upload_transcode/202002/09/20200209104902N3v5Vpxuvb.mp4"),
            // CCTV1
            HistoryItemData(videoUrl = "http://cctvalih5ca.v.myalicdn.com/live/cctv1_2/index.m3u8"),
            HistoryItemData("http://vfx.mtime.cn/Video/2019/02/04/mp4/190204084208765161.mp4"),
            HistoryItemData("http://vfx.mtime.cn/Video/2019/03/21/mp4/190321153853126488.mp4"),
            HistoryItemData("http://vfx.mtime.cn/Video/2019/03/19/mp4/190319222227698228.mp4"),
            HistoryItemData("http://vfx.mtime.cn/Video/2019/03/19/mp4/190319212559089721.mp4"),
            HistoryItemData("http://vfx.mtime.cn/Video/2019/03/18/mp4/190318231014076505.mp4"),
            HistoryItemData("http://vfx.mtime.cn/Video/2019/03/18/mp4/190318214226685784.mp4"),
            HistoryItemData("http://vfx.mtime.cn/Video/2019/03/19/mp4/190319104618910544.mp4"),
            HistoryItemData("http://vfx.mtime.cn/Video/2019/03/19/mp4/190319125415785691.mp4"),
            HistoryItemData("http://vfx.mtime.cn/Video/2019/03/17/mp4/190317150237409904.mp4"),
            HistoryItemData("http://vfx.mtime.cn/Video/2019/03/14/mp4/190314223540373995.mp4"),
            HistoryItemData("http://vfx.mtime.cn/Video/2019/03/14/mp4/190314102306987969.mp4"),
            HistoryItemData("http://vfx.mtime.cn/Video/2019/03/13/mp4/190313094901111138.mp4"),
            HistoryItemData("http://vfx.mtime.cn/Video/2019/03/12/mp4/190312143927981075.mp4"),
            HistoryItemData("http://vfx.mtime.cn/Video/2019/03/12/mp4/190312083533415853.mp4"),
            HistoryItemData("http://vfx.mtime.cn/Video/2019/03/09/mp4/190309153658147087.mp4"),
        )

    /**
     * Replaces the inherited coroutine context with Dispatchers.Main, so work started in this
     * context runs on the UI thread and may touch views.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Needs setContentView to have run first: before the layout is inflated, findViewById for
     * R.id.player_history finds nothing and the assignments below would throw.
     */
    private fun initPlayerHistoryRecyclerView() {
        val rv = findViewById<RecyclerView>(R.id.player_history)
        // A RecyclerView lays out no items without a layout manager, so this must be set for the
        // list to show at all.
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = CommonRecyclerViewAdapter(testVideoUrls)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflating activity_main must come before initPlayerHistoryRecyclerView, which looks up
        // the list view in this layout.
        setContentView(R.layout.activity_main)

        initPlayerHistoryRecyclerView()

        // getIntent is the Intent that started this activity. A launch without data has a null
        // Uri, and then nothing is dispatched.
        var intent = this.intent
        if (intent != null) {
            val uri = intent?.data
            if (uri != null) {
                // Routing runs after the list is set up, so the list is already populated whatever
                // dispatch does with this activity and the Uri.
                PlayerRouter.dispatch(this@BrowserActivity, uri)
            }
        }
    }

    /**
     * Called when an already running instance receives a new Intent, depending on its launch mode.
     * Only that Intent's data Uri is routed, and the history list is not rebuilt.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent != null) {
            val uri = intent?.data
            if (uri != null) {
                PlayerRouter.dispatch(this@BrowserActivity, uri)
            }
        }
    }

    /**
     * Builds the PermissionHelper for this activity, registering exactly one storage entry for
     * each device before the helper is returned.
     */
    override fun registerResultRegistry(): PermissionHelper {
        val helper = PermissionHelper(this)
        // On Android 11 (R) and later, storage access is registered as the all-files-access
        // settings action, because WRITE_EXTERNAL_STORAGE alone no longer grants broad file access
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            helper.registerResultRegistry(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
        } else {
            helper.registerResultRegistry(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        // Notification permission exists only from Android 13 (TIRAMISU). It is registered first,
        // and its request is called immediately, while this helper is being built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            helper.registerResultRegistry(Manifest.permission.POST_NOTIFICATIONS)
            helper.requestPostNotificationPermission()
        }
        return helper
    }
}
