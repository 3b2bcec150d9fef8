package ru.yandex.mobile.gasstations.view.info

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import destinations.InfoScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.view.activities.ActionWebActivity
import ru.elranor.android.sdk.navigator.waitFor
import ru.elranor.ui.ListItemComponent
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class InfoActivityTest {

    @Test
    fun theMenuOpensTheInfoListWhoseLinksOpenInTheWebScreen() {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.mainViewModel.router.navigateTo(InfoScreen())
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(InfoActivity::class.java.name, next.component?.className)

        val info = Robolectric.buildActivity(InfoActivity::class.java, next).setup().get()
        val list = info.findViewById<RecyclerView>(R.id.recyclerView)
        // No profile from the station server: the list falls back to the app's own entries.
        val rows = {
            list.measure(0, 0)
            list.layout(0, 0, 1080, 4000)
            (0 until list.childCount).mapNotNull { list.getChildAt(it) as? ListItemComponent }
        }
        waitFor(10_000) { rows().isNotEmpty() }
        val faq = rows().single { it.findViewById<TextView>(R.id.titleTv).text.toString() == app.getString(R.string.gas_info_faq) }

        faq.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val web = shadowOf(app).nextStartedActivity
        assertEquals(ActionWebActivity::class.java.name, web.component?.className)
    }
}
