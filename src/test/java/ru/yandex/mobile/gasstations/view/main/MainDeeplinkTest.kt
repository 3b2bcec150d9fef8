package ru.yandex.mobile.gasstations.view.main

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryActivity
import ru.yandex.mobile.gasstations.openFromTheLink

@RunWith(RobolectricTestRunner::class)
class MainDeeplinkTest {

    @Test
    fun theMapScreenOpensTheScreenOfTheLinkItWasStartedWith() {
        openFromTheLink("yandexgasstations://history", OrderHistoryActivity::class.java)
    }
}
