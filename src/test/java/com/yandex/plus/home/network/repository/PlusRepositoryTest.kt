package com.yandex.plus.home.network.repository

import android.app.Application
import badges.BadgeRepository
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.data.badge.Badge
import com.yandex.plus.core.data.common.Balance
import com.yandex.plus.core.data.common.PlusState
import com.yandex.plus.core.data.common.Subscription
import com.yandex.plus.home.badge.BadgeEvgenDiagnostic
import counter.CounterRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import sdkdata.SdkDataCache

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlusRepositoryTest {

    private class Backend(var plusState: PlusState?, val badges: MutableMap<String, Badge>) : BadgeRepository {
        override suspend fun getPlusState(isAuthorized: Boolean): PlusState? = plusState
        override suspend fun getBadge(place: String) = BadgeRepository.BadgeResponse(badges[place], emptyList())
    }

    @Test
    fun failedLoadsReportTheirErrorsDropTheLostBadgeAndKeepTheRegisteredPlaces() {
        val badge = Badge("Plus", false, null, null, null, null, true, null, null)
        val backend = Backend(PlusState(listOf(Balance(5.0, "RUB")), Subscription.PLUS, 2), mutableMapOf("main" to badge))
        val cache = SdkDataCache()
        val repository = PlusRepository(
            backend, cache, CounterRepository(), Dispatchers.Unconfined, Dispatchers.Unconfined,
            MutableStateFlow(UserState.Authorized("token", 42L)), BadgeEvgenDiagnostic(),
        )
        repository.registerBadgePlace("main")
        repository.updateSdkData()
        assertEquals(mapOf("main" to badge), cache.get()?.data?.badges)
        assertEquals(2, cache.get()?.counter?.count)

        backend.badges.clear()
        var badgeError: Throwable? = null
        repository.updateBadgeData("main", onError = { badgeError = it })
        assertTrue(badgeError is FetchBadgeDataException)
        assertEquals(emptyMap<String, Badge>(), cache.get()?.data?.badges)

        backend.plusState = null
        var sdkError: Throwable? = null
        repository.updateSdkData(onError = { sdkError = it })
        assertTrue(sdkError is FetchSdkDataException)
        assertNull(cache.get()?.data)
        assertEquals(setOf("main"), cache.get()?.placesFromStore)
    }
}
