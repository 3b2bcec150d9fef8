package com.yandex.plus.home.network.repository

import auth.AuthState
import com.yandex.plus.home.PlusSdk
import dependencies.AppDependencies
import di.AppComponentImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import plusserver.PlusServer
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.signInThroughTheApp
import ru.yandex.mobile.gasstations.view.main.MainActivity
import signinserver.SignInServer

/** The plus SDK's repository of the user's Plus data and badges, as the app's map screen made it (through PlusSdkModule), over the plus backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlusRepositoryTest {

    private val signInServer = SignInServer.start()
    private val plusServer = PlusServer()
    private var plusServerOpen = true
    private val component = AppDependencies.appComponent() as AppComponentImpl

    init {
        System.setProperty("passport.backend.url", signInServer.url)
        System.setProperty(PlusSdk.BACKEND_URL_PROPERTY, plusServer.url)
    }

    @After
    fun tearDown() {
        if (plusServerOpen) plusServer.close()
        signInServer.close()
        System.clearProperty("passport.backend.url")
        System.clearProperty(PlusSdk.BACKEND_URL_PROPERTY)
    }

    @Test
    fun failedLoadsReportTheirErrorsDropTheLostBadgeAndKeepTheRegisteredPlaces() {
        val uid = signInThroughTheApp(signInServer)
        waitFor { component.authManager().getAccountState() is AuthState.AuthSuccess }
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
        plusServerOpen = false
        var sdkError: Throwable? = null
        repository.updateSdkData(onError = { sdkError = it })
        waitFor { sdkError != null }
        assertTrue(sdkError is FetchSdkDataException)
        assertNull(repository.getCachedSdkData()?.data)
        assertEquals(setOf("zapravki"), repository.getCachedSdkData()?.placesFromStore)
    }
}
