/*
 * Checks that MainActivity sends a history deep link on to OrderHistoryActivity. It does this both
 * when the link is in the activity's starting intent and when the same link arrives again through
 * a new intent. The helpers openFromTheLink and nextStarted come from the app's test package.
 */
package ru.yandex.mobile.gasstations.view.main

import android.content.Intent
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryActivity
import ru.yandex.mobile.gasstations.nextStarted
import ru.yandex.mobile.gasstations.openFromTheLink

@RunWith(RobolectricTestRunner::class)
class MainDeeplinkTest {

    @Test
    fun theMapScreenOpensTheScreenOfTheLinkItWasStartedWith() {
        openFromTheLink("yandexgasstations://history", OrderHistoryActivity::class.java)
    }

    @Test
    fun aLinkThatComesAgainInANewIntentOpensItsScreenAgain() {
        val link = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).setData(Uri.parse("yandexgasstations://history"))
        val main = Robolectric.buildActivity(MainActivity::class.java, link).setup()
        nextStarted(OrderHistoryActivity::class.java)
        // newIntent on the same controller delivers a copy of the intent to the running activity.
        // The second nextStarted shows that the link is handled each time it arrives, not once per
        // activity.
        main.newIntent(Intent(link))
        nextStarted(OrderHistoryActivity::class.java)
    }
}
