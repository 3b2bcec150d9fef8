/*
 * Checks that promo banners are fetched from the server once and then served from the cache.
 * Before each test, a fresh local server holds one banner. The SDK's shared context, environment
 * and component are pointed at that server, and the banner experiment is switched on. The test
 * waits for the listener's first delivery, then calls update() and waits for a second one. The
 * server's request log must still show a single GET. Teardown clears the shared experiments map
 * and closes the server, so later tests do not inherit either.
 */
package ru.elranor.android.sdk.navigator

import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.models.response.BannerInfoResponse
import tankerserver.TankerServer

/** Promo banners for the host: fetched once a cache window and served from the cache within it. */
@RunWith(RobolectricTestRunner::class)
class BannerInfoServiceTest {

    /**
     * Created and started anew in setUp for each test.
     */
    private lateinit var server: TankerServer

    @Before
    fun setUp() {
        server = TankerServer().start()
        server.putBanners(JsonParser.parseString("""{"bannerId": "spring", "description": "Spring offer"}""").asJsonObject)
        TankerSdk.applicationContext = RuntimeEnvironment.getApplication()
        TankerSdk.environment = TankerSdkEnvironment.Custom(server.url, false)
        // The component is built from the context assigned two lines above.
        TankerSdk.sdkComponent = SdkComponent(TankerSdk.applicationContext)
        // Keyed by the experiment's raw value in the SDK-wide map.
        TankerSdk.experiments[Constants.Experiment.BannerInfo.rawValue] = "enabled"
    }

    @After
    fun tearDown() {
        TankerSdk.experiments.clear()
        server.close()
    }

    @Test
    fun bannersAreFetchedOnceAndThenServedFromTheCache() {
        val heard = mutableListOf<BannerInfoResponse?>()
        // The listener records every value it gets, null included.
        TankerSdk.setBannerInfoListener { heard += it }
        // The wait is on the latest delivery, not the first, until it carries the banner put in
        // setUp.
        waitFor { heard.lastOrNull()?.bannerId == "spring" }

        // Cleared so the next wait only sees what update() delivers.
        heard.clear()
        TankerSdk.sdkComponent.bannerInfoService.update()
        waitFor { heard.isNotEmpty() }

        assertEquals("Spring offer", heard.single()?.description)
        // One GET for both deliveries means update() was answered from the cache.
        assertEquals(1, server.requests.count { it == "GET /api/banner" })
    }
}
