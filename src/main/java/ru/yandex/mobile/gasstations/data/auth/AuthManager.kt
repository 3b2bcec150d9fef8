package ru.yandex.mobile.gasstations.data.auth

import com.yandex.passport.api.PassportAutoLoginMode
import com.yandex.passport.api.d_2
import com.yandex.passport.api.e
import com.yandex.passport.api.r0_2
import com.yandex.passport.api.w_2
import com.yandex.passport.api.y_2
import com.yandex.passport.api.exception.PassportAccountNotAuthorizedException
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.api.exception.PassportIOException
import com.yandex.passport.internal.entities.Filter
import coroutines.CoroutineProvider
import credentials.CredentialStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.runBlocking
import logging.Logger
import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.yandex.mobile.gasstations.services.settings.UserCredential
import auth.AuthState

class AuthManager(
    private val passportWrapper: PassportApiWrapper,
    private val credentialStore: CredentialStore,
    private val dispatchers: CoroutineProvider,
    private val errorReporter: Logger,
) {
    /**
     * Null only until the first state is set. observeAccountState drops it, so observers first see
     * a real state.
     */
    private val accountState = MutableStateFlow<AuthState?>(null)

    fun observeAccountState() = accountState.filterNotNull()

    fun getAccountState() = accountState.value

    /**
     * Cold flow: the store is read again on every collection.
     */
    fun getCurrentAccountFlow() = flow {
        val account = credentialStore.getCredential()
            ?: throw PassportExceptions.AccountNotFound
        emit(account)
    }

    fun getAccountFlow(uid: r0_2) = flow {
        val account = passportWrapper.getAccount(uid).getOrThrow()
        emit(account)
    }

    suspend fun getAuthorizedUrl(
        url: String,
        topLevelDomain: String?,
        yandexUid: String?,
    ): String? {
        // Throws AccountNotFound when nothing is stored, instead of returning null. Only failures
        // from the wrapper become null.
        val userCredential = runBlocking { getCurrentAccountFlow().first() }
        return passportWrapper.getAuthorizedUrl {
            d(url)
            // Falls back to the last part of the url's host, then to "ru"
            val tld = topLevelDomain
                ?: runCatching { a51.p_2.k.e(url)?.i?.split(".")?.last() }.getOrNull()
                ?: "ru"
            c(tld)
            // A given yandexUid wins over the stored account. A non-numeric value throws
            // NumberFormatException from toLong.
            b(
                yandexUid?.let {
                    UidFactory.createUid(
                        value = it.toLong(),
                        environment = environment
                    )
                } ?: UidFactory.createUid(userCredential.passportUid, environment)
            )
        }.getOrNull()
    }

    suspend fun getToken(moduleId: Long): d_2 {
        val result = passportWrapper.getToken(
            UidFactory.createUid(
                value = moduleId,
                environment = environment
            )
        )
        // The error is reported and then still thrown to the caller.
        result.exceptionOrNull()?.let { errorReporter.reportError(it::class.java.simpleName, it) }
        return result.getOrThrow()
    }

    suspend fun getTokenByCredentials(
        moduleId: Long,
        username: String,
        password: String,
    ): d_2 {
        val result = passportWrapper.getTokenWithOptions(
            r0_2.a_2.a.a(passportWrapper.environment, moduleId),
            w_2.a_2.a.a(username, password)
        )
        return result.getOrThrow()
    }

    fun getTokenFlow(uid: r0_2): Flow<d_2> {
        return flow {
            val result = passportWrapper.getToken(uid)
            result.exceptionOrNull()?.let {
                errorReporter.reportError(it::class.java.simpleName, it)
            }

            val token = result.getOrThrow()
            emit(token)
        }.retryWhen { cause: Throwable, attempt: Long ->
            cause is PassportIOException && attempt <= 3
        }
    }

    fun initialize(): Flow<AuthState> {
        return getCurrentAccountFlow()
            .flatMapLatest { account ->
                getTokenFlow(
                    UidFactory.createUid(
                        value = account.passportUid,
                        environment = environment
                    )
                ).map { account to it }
            }
            .map { (account, token) ->
                val tankerSdkAccount =
                    TankerSdkAccount(
                        token.a,
                        account.login,
                        account.email,
                        account.passportUid
                    )
                AuthState.AuthSuccess(
                    tankerSdkAccount,
                    account
                )
            }
            .let { upstream ->
                flow {
                    // Only a missing or unauthorized account wipes the stored credential. Any
                    // error is rethrown so the catch below turns it into Unauthorized.
                    try {
                        upstream.collect { emit(it) }
                    } catch (ex: Exception) {
                        if (ex is PassportAccountNotAuthorizedException
                            || ex is PassportAccountNotFoundException
                        ) {
                            credentialStore.clear()
                        }
                        throw ex
                    }
                }
            }
            .catch { emit(AuthState.Unauthorized) }
            .onEach { accountState.value = it }
    }

    fun login(uid: r0_2, onComplete: () -> Unit = {}) {
        // The old credential is cleared before fetching. If the login then fails, nothing is left
        // stored.
        credentialStore.clear()

        val tokenFlow = getTokenFlow(uid)
        val accountFlow = getAccountFlow(uid)

        // Both inner flows emit once, so this yields at most one AuthSuccess, after both the token
        // and the account arrive.
        combine(
            flow = tokenFlow,
            flow2 = accountFlow,
        ) { token, account ->
            val userCredential = UserCredential(
                account.I(),
                account.D()
                    ?.takeIf(String::isNotBlank)
                    ?.let {
                        // Joins the two parts with a space when both are non-blank: "A" and "B"
                        // give "A B". A blank first part with "B" gives "B". Both blank give "".
                        account.c0()
                            ?.takeIf(String::isNotBlank)
                            ?.let { name ->
                                "$it $name"
                            } ?: it
                    }
                    ?: account.c0()
                        ?.takeIf(String::isNotBlank).orEmpty(),
                account.getUid().getValue(),
                account.O(),
                account.K(),
                account.j0(),
                account.h0()
            )
            val editor = credentialStore.sharedPreferences.edit()
            editor.putString("user_data", JsonConverter.c.b(userCredential))
            // apply() writes to SharedPreferences asynchronously, so a read right after may not
            // see it on disk yet.
            editor.apply()

            AuthState.AuthSuccess(
                TankerSdkAccount(
                    token.a,
                    account.I(),
                    account.K(),
                    account.getUid().getValue()
                ),
                userCredential
            )
        }
            .let { upstream ->
                flow {
                    try {
                        upstream.collect { emit(it) }
                    } catch (ex: Exception) {
                        errorReporter.reportError(ex::class.java.simpleName, ex)
                        throw ex
                    }
                }
            }
            .catch { emit(AuthState.Unauthorized) }
            .flowOn(dispatchers.dispatcher())
            .onEach {
                accountState.value = it
            }
            .onCompletion {
                // Runs after success, after a failure turned into Unauthorized, or on
                // cancellation.
                onComplete()
            }
            .launchIn(dispatchers.scope())
    }

    suspend fun logout(dropToken: Boolean) {
        runCatching {
            val account = credentialStore.getCredential()
            if (account != null && !dropToken) {
                val token = getToken(account.passportUid)
                passportWrapper.dropToken(token)
            }
        }.exceptionOrNull()?.let {
            errorReporter.reportError(it::class.java.simpleName, it)
        }
        // Runs whether or not the token step failed, so logout always ends Unauthorized with an
        // empty store.
        credentialStore.clear()
        accountState.value = AuthState.Unauthorized
    }

    fun tryAutoLogin(passportUiApi: e) {
        // The outcome of auto-login is not handled here. The state stays Loading until something
        // else sets it.
        accountState.value = AuthState.Loading
        passportUiApi.d {
            val filterBuilder = Filter.a_2()
            filterBuilder.f(*PassportApiWrapper.accountTypes)
            filterBuilder.h(this@AuthManager.environment)
            f(filterBuilder.d())
            g(PassportAutoLoginMode.ONE_OR_MORE_ACCOUNT)
        }
    }

    private val environment: y_2
        get() = passportWrapper.environment.passportEnvironment

    /**
     * [r0_2] creator
     */
    companion object UidFactory {

        fun createUid(
            value: Long,
            environment: y_2,
        ): r0_2 {
            return r0_2.a_2.a.a(environment, value)
        }

    }
}
