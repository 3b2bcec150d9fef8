package ru.elranor.android.sdk.navigator.services.session

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.data.network.exception.ApiExceptionHandler
import ru.elranor.android.sdk.navigator.di.SdkScope
import ru.elranor.android.sdk.navigator.services.client.ClientApi

/**
 * Restores the user's orders from the server: restore asks for the order under way and publishes it
 * as sessionState (a 409 opens the debt pay-off), observeRestoreState lists the active orders. A
 * request stops when nobody observes its state any more (SessionManagerSessionObserver).
 */
internal class SessionManager(
    val context: Context,
    val clientApi: ClientApi,
    private val scope: SdkScope,
) {

    val errorMapper = ApiExceptionHandler()

    val sessionState = MutableStateFlow<SessionState?>(null)

    val restoreState = MutableStateFlow<RestoreState>(RestoreState.Loading)

    var requestJob: Job? = null
    var ordersJob: Job? = null

    /** A restore under way that a found session ends. */
    var restoreCanceller: Job? = null

    var lastDebtOffShownAt: Long = 0L

    private val preferences: SharedPreferences by lazy(SessionManagerPrefManagerInitializer(this))

    init {
        scope.scopes.launch { SessionManagerSessionObserver(this@SessionManager).invoke(this) }
    }

    /** The id of the order under way, kept until the order ends. */
    val rememberedOrderId: String? get() = preferences.getString(KEY_ORDER_ID, null)

    fun rememberOrder(orderId: String) = preferences.edit().putString(KEY_ORDER_ID, orderId).apply()

    fun resetOrder() {
        preferences.edit().remove(KEY_ORDER_ID).apply()
        sessionState.value = SessionState.NoActiveFound
    }

    fun resetOrders() {
        restoreState.value = RestoreState.NoActiveOrders
    }

    /** The order whose session the paying screen follows, if any. */
    var currentSession: String? = null

    /** The request that follows the current order session. */
    val sessionJob: Job? get() = requestJob

    /** An order session is under way, so its order is followed instead of made again. */
    val isAuthorized: Boolean get() = currentSession != null

    fun startOrderSession(orderId: String) {
        currentSession = orderId
        rememberOrder(orderId)
    }

    fun refreshSession() = restore()

    fun clearSession() {
        sessionState.value = null
    }

    fun restore() {
        requestJob?.cancel()
        requestJob = SessionManagerRequestErrorBlock(SessionManagerRequestPoller(this), this)
            .onEach(SessionManagerRequestHandler(this))
            .catch { }
            .launchIn(scope.scopes)
        restoreCanceller = requestJob
    }

    fun observeRestoreState(): Flow<RestoreState> = restoreState.onStart {
        ordersJob?.cancel()
        restoreState.value = RestoreState.Loading
        ordersJob = SessionManagerActiveOrdersErrorBlock(SessionManagerActiveOrdersPoller(this@SessionManager), this@SessionManager)
            .onEach(SessionManagerRestoreHandler(this@SessionManager))
            .catch { }
            .launchIn(scope.scopes)
    }

    private companion object {
        const val KEY_ORDER_ID = "tanker_active_order_id"
    }
}
