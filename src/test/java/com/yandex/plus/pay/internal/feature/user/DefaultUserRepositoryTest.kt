package com.yandex.plus.pay.internal.feature.user

import android.app.Application
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.api.exception.PlusPayUnauthorizedException
import com.yandex.plus.pay.api.model.Feature
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import diagnostic.SubscriptionsApiDiagnostic
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import plusserver.PlusServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DefaultUserRepositoryTest {

    private val server = PlusServer()
    private val logger = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Logger::class.java)) { _, _, _ -> null } as Logger
    private val account = MutableStateFlow<UserState>(UserState.Authorized("token", 42L))
    private val repository = DefaultUserRepository(
        account, ExternalMediaBillingApi(OkHttpClient(), server.mediaBillingUrl), SubscriptionsApiDiagnostic(logger), Dispatchers.Unconfined,
    )

    @After
    fun stop() = server.close()

    @Test
    fun theSignedInUsersStatusIsKeptUntilARefreshFailsOrTheUserSignsOut() = runBlocking {
        server.setUserStatus("token", 42L, "user", mapOf("basic-plus" to 1_900_000_000_000L))
        repository.updateUser()
        assertEquals(listOf(Feature(Date(1_900_000_000_000L), "basic-plus")), repository.getCachedUserStatus()?.features)

        account.value = UserState.Authorized("stranger", 7L)
        val refused = runCatching { repository.updateUser() }.exceptionOrNull()
        assertTrue(refused is PlusPayUnauthorizedException)
        assertEquals(42L, repository.getCachedUserStatus()?.uid)

        account.value = UserState.Unauthorized
        repository.updateUser()
        assertNull(repository.getCachedUserStatus())
    }
}
