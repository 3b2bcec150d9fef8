package ru.yandex.mobile.gasstations.view.main

import android.content.Intent
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryActivity
import ru.elranor.android.sdk.navigator.waitFor

@RunWith(RobolectricTestRunner::class)
class MainDeeplinkTest {

    @Test
    fun theMapScreenOpensTheScreenOfTheLinkItWasStartedWith() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, MainActivity::class.java).setData(Uri.parse("yandexgasstations://history"))
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

        val started = mutableListOf<String?>()
        waitFor(10_000) {
            generateSequence { shadowOf(app).nextStartedActivity }.forEach { started += it.component?.className }
            OrderHistoryActivity::class.java.name in started
        }
    }
}
