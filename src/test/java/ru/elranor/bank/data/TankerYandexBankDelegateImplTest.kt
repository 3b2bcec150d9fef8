package ru.elranor.bank.data

import android.os.Looper
import bankdelegate.TankerYandexBankDelegate
import dependencies.AppDependencies
import di.AppComponentImpl
import ru.elranor.android.sdk.navigator.waitFor
import bankholder.BankComponentHolder
import bankserver.BankServer
import com.yandex.bank.sdk.api.YandexBankSdk
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.api.YandexBankState
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import sdkenvironment.SdkEnvironment
import java.math.BigDecimal

/** The bank bridge as the app's start (AppInitializer) builds it: the kit's module, the SDK's init, the delegate. */
@RunWith(RobolectricTestRunner::class)
class TankerYandexBankDelegateImplTest {

    private val server = BankServer.start()

    @After
    fun tearDown() {
        System.clearProperty(SdkEnvironment.BASE_URL_PROPERTY)
        AuthProviderImpl.accountState.value = null
        server.close()
    }

    private fun startBank() = startBank(server)

    @Test
    fun balanceOfTheSignedInUserComesFromTheBank() = runBlocking {
        val delegate = startBank()
        AuthProviderImpl.accountState.value = TankerSdkAccount("token", "user", null, 7L)
        shadowOf(Looper.getMainLooper()).idle()
        server.deposit(7L, BigDecimal("320.00"))

        val money = delegate.updateBalance()!!

        assertEquals(BigDecimal("320.00"), money.amount)
        assertEquals("RUB", money.currency)
        val state = delegate.observeStateChanges().first() as YandexBankState.Normal
        assertEquals(money, state.balance)
    }

    @Test
    fun withoutAnAccountTheBalanceIsUnknown() = runBlocking {
        val delegate = startBank()
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(delegate.updateBalance())
        assertTrue(delegate.observeStateChanges().first() is YandexBankState.Unknown)
    }
}

/**
 * The bank as the app's start built it (AppInitializer: the kit's module, the SDK's init, the delegate), pointed at
 * [server]: the SDK reads its server when it starts, so it starts again on the app's own bank component.
 */
internal fun startBank(server: BankServer): TankerYandexBankDelegate {
    // The app's start applies its own (signed-out) account first.
    waitFor { (AppDependencies.appComponent() as AppComponentImpl).appInitializer.initializationState.value != null }
    System.setProperty(SdkEnvironment.BASE_URL_PROPERTY, server.url)
    YandexBankSdk.init(BankComponentHolder.component.yandexBankSdkDependencies.get())
    return TankerSdk.yandexBankDelegate!!
}
