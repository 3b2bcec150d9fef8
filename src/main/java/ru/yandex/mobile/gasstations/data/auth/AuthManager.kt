/*
 * Keeps the signed-in user's state in a state flow and builds the flows that fill it. initialize
 * reads the stored credential, fetches a Passport token for its uid through PassportApiWrapper,
 * and publishes AuthSuccess, or Unauthorized on any failure. login does the same for a chosen uid
 * and also writes fresh user data into the credential store. logout sets LoggedOut, and
 * tryAutoLogin sets Loading before handing account choice to the Passport UI. Callers read the
 * result through observeAccountState or getAccountState.
 */
package ru.yandex.mobile.gasstations.data.auth

import com.google.gson.Gson
import com.yandex.passport.api.PassportAutoLoginMode
import com.yandex.passport.api.PassportCredentials
import com.yandex.passport.api.PassportEnvironment
import com.yandex.passport.api.PassportToken
import com.yandex.passport.api.PassportUiApi
import com.yandex.passport.api.PassportUid
import com.yandex.passport.api.exception.PassportAccountNotAuthorizedException
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.api.exception.PassportIOException
import com.yandex.passport.internal.entities.Filter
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
import logging.ILogger as Logger
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import ru.yandex.mobile.gasstations.services.settings.UserCredential
import scope.ApplicationScope
import auth.AuthState

class AuthManager(
    val passportWrapper: PassportApiWrapper,
    private val credentialStore: CredentialStore,
    private val dispatchers: ApplicationScope,
    private val errorReporter: Logger,
) {
    /**
     * Starts null, and observeAccountState drops that null, so collectors see nothing until
     * initialize, login, logout or tryAutoLogin writes a state; getAccountState can still return
     * null before then.
     */
    private val accountState = MutableStateFlow<AuthState?>(null)

    fun observeAccountState() = accountState.filterNotNull()

    fun getAccountState() = accountState.value

    /**
     * Cold flow: each collection rereads the store, and with no stored credential it fails with
     * PassportExceptions.AccountNotFound instead of emitting, which initialize turns into
     * Unauthorized.
     */
    fun getCurrentAccountFlow() = flow {
        val account = credentialStore.getCredential()
            ?: throw PassportExceptions.AccountNotFound
        emit(account)
    }

    /**
     * Collection fails with the wrapper's error when the account lookup result is a failure.
     */
    fun getAccountFlow(uid: PassportUid) = flow {
        val account = passportWrapper.getAccount(uid).getOrThrow()
        emit(account)
    }

    suspend fun getAuthorizedUrl(
        url: String,
        topLevelDomain: String?,
        yandexUid: String?,
    ): String? {
        // Blocks the calling thread until the stored credential is read; a missing credential
        // throws here, before any URL is built.
        val userCredential = runBlocking { getCurrentAccountFlow().first() }
        // Any failure from the wrapper yields null rather than an exception.
        return passportWrapper.getAuthorizedUrl {
            setReturnUrl(url)
            // Falls back to the last part of the url's host, then to "ru"
            val tld = topLevelDomain
                ?: runCatching { url.toHttpUrlOrNull()?.host?.split(".")?.last() }.getOrNull()
                ?: "ru"
            setTld(tld)
            // An explicit yandexUid string wins and must parse as a Long, or toLong throws
            // NumberFormatException; otherwise the stored account's uid is used.
            setUid(
                yandexUid?.let {
                    UidFactory.createUid(
                        value = it.toLong(),
                        environment = environment
                    )
                } ?: UidFactory.createUid(userCredential.passportUid, environment)
            )
        }.getOrNull()
    }

    /**
     * Failures are logged under the exception's simple class name and then rethrown by getOrThrow.
     */
    suspend fun getToken(moduleId: Long): PassportToken {
        val result = passportWrapper.getToken(
            UidFactory.createUid(
                value = moduleId,
                environment = environment
            )
        )
        result.exceptionOrNull()?.let { errorReporter.reportError(it::class.java.simpleName, it) }
        return result.getOrThrow()
    }

    suspend fun getTokenByCredentials(
        moduleId: Long,
        username: String,
        password: String,
    ): PassportToken {
        // Unlike getToken, this builds the uid from the wrapper's own environment object and does
        // not log failures.
        val result = passportWrapper.getToken(
            PassportUid.Factory.from(passportWrapper.environment, moduleId),
            PassportCredentials.Factory.from(username, password)
        )
        return result.getOrThrow()
    }

    /**
     * Only PassportIOException is retried, while attempt is 0 to 3, so there are up to four
     * retries after the first try, five calls in all; each failing try is logged before the
     * rethrow, so a repeated error is reported once per attempt.
     */
    fun getTokenFlow(uid: PassportUid): Flow<PassportToken> {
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

    /**
     * The stored credential leads to a token for its uid, then to AuthSuccess. The credential flow
     * emits at most one value, so flatMapLatest runs its inner token flow once.
     */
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
                        token.value,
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
                flow<AuthState> {
                    try {
                        upstream.collect { emit(it) }
                    } catch (ex: Exception) {
                        // Only these two Passport errors clear the store; other errors, such as
                        // I/O, leave the credential for a later attempt. Rethrowing lets the catch
                        // below map every error to Unauthorized.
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

    /**
     * Clears the store first, so a failed login leaves no old credential behind. The flow is
     * launched in the application scope and not returned, so onComplete is the only signal that it
     * finished, on success or failure.
     */
    fun login(uid: PassportUid, onComplete: () -> Unit = {}) {
        credentialStore.clear()

        val tokenFlow = getTokenFlow(uid)
        val accountFlow = getAccountFlow(uid)

        // combine needs one token and one account; each source emits once, so one AuthSuccess
        // results.
        combine(
            flow = tokenFlow,
            flow2 = accountFlow,
        ) { token, account ->
            val userCredential = UserCredential(
                account.login,
                account.firstName
                    ?.takeIf(String::isNotBlank)
                    ?.let {
                        // Builds the display name from the non-blank parts: first Ann and last Lee
                        // give "Ann Lee", a blank first name with last Lee gives "Lee", and both
                        // null or blank give an empty string.
                        account.lastName
                            ?.takeIf(String::isNotBlank)
                            ?.let { name ->
                                "$it $name"
                            } ?: it
                    }
                    ?: account.lastName
                        ?.takeIf(String::isNotBlank).orEmpty(),
                account.uid.value,
                account.avatarUrl,
                account.email,
                account.isYandexoid,
                account.isBetaTester
            )
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            val editor = credentialStore.sharedPreferences.edit()
            editor.putString("user_data", Gson().toJson(userCredential))
            editor.apply()

            AuthState.AuthSuccess(
                TankerSdkAccount(
                    token.value,
                    account.login,
                    account.email,
                    account.uid.value
                ),
                userCredential
            )
        }
            .let { upstream ->
                flow<AuthState> {
                    try {
                        upstream.collect { emit(it) }
                    } catch (ex: Exception) {
                        // Errors are logged here because the catch below turns them into
                        // Unauthorized without reporting them.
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
                onComplete()
            }
            .launchIn(dispatchers.coroutineScope())
    }

    suspend fun logout(dropToken: Boolean) {
        // Any failure while fetching or dropping the token is only logged, so this step never
        // stops the logout.
        runCatching {
            val account = credentialStore.getCredential()
            if (account != null && dropToken) {
                val token = getToken(account.passportUid)
                passportWrapper.dropToken(token.value)
            }
        }.exceptionOrNull()?.let {
            errorReporter.reportError(it::class.java.simpleName, it)
        }
        // Runs whether or not the token step failed, so logout always ends LoggedOut (the signed-out
        // state that the settings, the side menu and the user flags take) with an empty store.
        credentialStore.clear()
        accountState.value = AuthState.LoggedOut
    }

    fun tryAutoLogin(passportUiApi: PassportUiApi) {
        // Only sets Loading; this method publishes no later state itself.
        accountState.value = AuthState.Loading
        passportUiApi.autoLogin {
            val filterBuilder = Filter.Builder()
            // The filter limits auto-login to the wrapper's account types in the current
            // environment, and the mode is set to ONE_OR_MORE_ACCOUNT.
            filterBuilder.includeAccountTypes(*PassportApiWrapper.accountTypes)
            filterBuilder.setPrimaryEnvironment(this@AuthManager.environment)
            it.setFilter(filterBuilder.build())
            it.setMode(PassportAutoLoginMode.ONE_OR_MORE_ACCOUNT)
        }
    }

    /**
     * Read on every access, so it follows any change in the wrapper's environment.
     */
    private val environment: PassportEnvironment
        get() = passportWrapper.environment.passportEnvironment

    /**
     * [PassportUid] creator
     */
    companion object UidFactory {

        /**
         * Every uid built in this class except in getTokenByCredentials goes through here, pairing
         * the raw number with the given environment.
         */
        fun createUid(
            value: Long,
            environment: PassportEnvironment,
        ): PassportUid {
            return PassportUid.Factory.from(environment, value)
        }

    }
}
