package com.yandex.plus.home.webview.serviceinfo

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.yandex.plus.core.account.UserState
import com.yandex.plus.home.utils.LogsFileManager
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import logs.PlusLogsStorage
import serviceinfo.DeviceIds
import metrica.PlusSdkConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class PlusServiceInfoViewTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun openServiceInfo(logsDir: File): PlusServiceInfoView {
        PlusLogsStorage.lock.lock()
        try {
            PlusLogsStorage.events.clear()
        } finally {
            PlusLogsStorage.lock.unlock()
        }
        PlusLogsStorage.add("home page loaded")
        val ids = object : PlusSdkConfig {
            override fun getAppName() = "stations"
            override fun getAppInstanceId() = "install-1"
            override fun getDeviceId() = null
        }
        val presenter = PlusServiceInfoPresenter(
            MutableStateFlow(UserState.Authorized("token", 42L)), ids, DeviceIds("device-7", null),
            Dispatchers.Unconfined, Dispatchers.Unconfined, LogsFileManager(logsDir) { Locale.US }
        )
        val view = PlusServiceInfoView(activity, presenter)
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    private fun page(view: PlusServiceInfoView, position: Int): View {
        view.findViewById<ViewPager2>(R.id.plus_sdk_view_pager_service).setCurrentItem(position, false)
        shadowOf(Looper.getMainLooper()).idle()
        val pages = view.findViewById<ViewPager2>(R.id.plus_sdk_view_pager_service).getChildAt(0) as RecyclerView
        return pages.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun description(row: View) = row.findViewById<TextView>(R.id.service_info_description).text.toString()

    @Test
    fun showsTheUsersIdentifiersAndTheSdksLogLinesAndSharesThemAsAFile() {
        val view = openServiceInfo(folder.newFolder())
        val tabs = view.findViewById<TabLayout>(R.id.plus_sdk_tab_layout_service)
        assertEquals(listOf("Common", "Logs"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        val common = page(view, 0)
        assertEquals("42", description(common.findViewById(R.id.puid_item)))
        assertEquals("device-7", description(common.findViewById(R.id.device_id_item)))
        assertEquals("install-1", description(common.findViewById(R.id.metrica_uuid_item)))
        val logs = page(view, 1).findViewById<RecyclerView>(R.id.log_info)
        logs.measure(0, 0)
        logs.layout(0, 0, 500, 1000)
        assertEquals("home page loaded", description(logs.getChildAt(0)))

        view.findViewById<View>(R.id.plus_sdk_text_save_and_send_logs).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = shared.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("uuid=42") && text.contains("home page loaded"))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.plus_sdk_progress_service).visibility)
    }
}
