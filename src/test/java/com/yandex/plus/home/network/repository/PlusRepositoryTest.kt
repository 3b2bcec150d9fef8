package com.yandex.plus.home.network.repository

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.AppWithPlusServer
import ru.yandex.mobile.gasstations.view.main.MainActivity

/** The plus SDK's repository of the user's Plus data and badges, as the app's map screen made it (through PlusSdkModule), over the plus backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlusRepositoryTest {

    @get:Rule
    val app = AppWithPlusServer()
    private val plusServer = app.plusServer
    private val component = app.component

    @Test
    fun failedLoadsReportTheirErrorsDropTheLostBadgeAndKeepTheRegisteredPlaces() {
        val uid = app.signIn()
        plusServer.setPlusState(uid, "PLUS", mapOf("RUB" to 5.0), counter = 2)
        plusServer.setBadge("zapravki", text = "Plus", link = null)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val repository = component.plusSdk(main).getHomeComponent().getPlusInfoRepository()
        // The map screen's badge registers its place, whose badge loads with the user's data.
        waitFor { repository.getCachedSdkData()?.data?.badges?.get("zapravki")?.text == "Plus" }
        assertEquals(2, repository.getCachedSdkData()?.counter?.count)

        plusServer.removeBadge("zapravki")
        var badgeError: Throwable? = null
        repository.updateBadgeData("zapravki", onError = { badgeError = it })
        waitFor { badgeError != null }
        assertTrue(badgeError is FetchBadgeDataException)
        assertEquals(emptySet<String>(), repository.getCachedSdkData()?.data?.badges?.keys)

        // The backend gone, the user's data goes; the place stays registered.
        plusServer.close()
        var sdkError: Throwable? = null
        repository.updateSdkData(onError = { sdkError = it })
        waitFor { sdkError != null }
        assertTrue(sdkError is FetchSdkDataException)
        assertNull(repository.getCachedSdkData()?.data)
        assertEquals(setOf("zapravki"), repository.getCachedSdkData()?.placesFromStore)
    }
}
