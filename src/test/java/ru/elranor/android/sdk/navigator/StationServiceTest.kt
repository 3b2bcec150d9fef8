/*
 * Points the SDK at a local station server holding one station, st1, rebuilds the SdkComponent and
 * starts each test signed out. The tests then call the station service and client API as the app
 * would. An unknown station id must raise ResourceNotFoundError. A Taximeter account's token must
 * not be accepted as a user's token when liking a station, so the like fails with 401 and the
 * station's vote stays false.
 */
package ru.elranor.android.sdk.navigator

import org.robolectric.RuntimeEnvironment
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAuthType
import ru.elranor.android.sdk.navigator.data.network.exception.TankerApiException
import ru.elranor.android.sdk.navigator.di.SdkComponent
import tankerserver.TankerServer

/** The station card's data, loaded through the SDK's own wiring from the station server stand-in. */
@RunWith(RobolectricTestRunner::class)
class StationServiceTest {

    private lateinit var server: TankerServer

    @Before
    fun setUp() {
        server = TankerServer().start()
        server.putStation(JsonParser.parseString(STATION).asJsonObject)
        TankerSdk.applicationContext = RuntimeEnvironment.getApplication()
        TankerSdk.environment = TankerSdkEnvironment.Custom(server.url, false)
        TankerSdk.sdkComponent = SdkComponent(TankerSdk.applicationContext)
        // Signed out by default, so a test that needs an account sets one itself.
        AuthProviderImpl.accountState.value = null
    }

    @After
    fun tearDown() = server.close()

    /**
     * The test passes only if loadStation throws this exception type.
     */
    @Test(expected = TankerApiException.ResourceNotFoundError::class)
    fun anUnknownStationIsNotFound(): Unit = runBlocking {
        TankerSdk.sdkComponent.stationService.loadStation("nowhere")
    }

    @Test
    fun aTaximeterTokenGoesInTheDriverHeaderNotAsTheUsersToken() = runBlocking {
        AuthProviderImpl.accountState.value =
            TankerSdkAccount("driver-1", null, null, null, TankerSdkAuthType.Taximeter)

        // runCatching keeps the HTTP failure as a value, so the station can still be loaded and
        // checked afterwards.
        val failure = runCatching { TankerSdk.sdkComponent.clientApi.likeStation("st1", true) }.exceptionOrNull()

        // A 401 shows the server did not accept the driver token as a user token.
        assertTrue(failure is retrofit2.HttpException && failure.code() == 401)
        // The failed like must leave the station's vote false at the server.
        assertFalse(TankerSdk.sdkComponent.stationService.loadStation("st1").like!!.vote)
    }

    private companion object {
        /**
         * Two columns, one a95 price and a payment radius of 300.0.
         */
        const val STATION = """{
            "station": {"id": "st1", "name": "Station 1", "location": {"lat": 55.75, "lon": 37.61},
                        "columns": {"1": {"fuels": ["a95"]}, "2": {"fuels": ["a95"]}}},
            "price": [{"fuel": {"id": "a95", "name": "AI-95"}, "cost": 52.5}],
            "paymentRadius": 300.0
        }"""
    }
}
