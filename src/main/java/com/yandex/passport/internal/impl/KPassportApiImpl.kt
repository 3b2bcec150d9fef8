/*
 * Carries out the SDK's account calls in this process. Each public method wraps its work in call,
 * which checks initialization, runs the block on the IO dispatcher against the process component
 * and returns a Result instead of throwing. Accounts are looked up by uid in the component's
 * repository, and tokens and authorized URLs come from its login controller.
 */
package com.yandex.passport.internal.impl

import android.content.Context
import android.net.Uri
import android.util.Log
import com.yandex.passport.api.KPassportApi
import com.yandex.passport.api.KPassportStashCell
import com.yandex.passport.api.PassportAccount
import com.yandex.passport.api.PassportAuthorizationUrlProperties
import com.yandex.passport.api.PassportCredentials
import com.yandex.passport.api.PassportFilter
import com.yandex.passport.api.PassportToken
import com.yandex.passport.api.PassportUid
import com.yandex.passport.api.exception.PassportAccountNotAuthorizedException
import com.yandex.passport.api.exception.PassportAccountNotFoundException
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.account.PassportAccountImpl
import com.yandex.passport.internal.credentials.Credentials
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.entities.ClientToken
import com.yandex.passport.internal.entities.Filter
import com.yandex.passport.internal.entities.toUid
import com.yandex.passport.internal.methods.MethodPerformer
import com.yandex.passport.internal.methods.MethodRequestDispatcher
import com.yandex.passport.common.network.BackendError
import com.yandex.passport.internal.network.exception.BackendErrorException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The SDK's calls, performed in this process on its accounts and backend. */
class KPassportApiImpl(context: Context) : KPassportApi {

    val applicationContext: Context = context.applicationContext
    val context: Context get() = applicationContext

    /**
     * Fetched again on each access rather than kept, so building this object does not read the
     * component.
     */
    private val component: PassportProcessGlobalComponent get() = PassportInitialization.getComponent()

    /**
     * MethodPerformer gets a lambda, so it too reads the component only when it runs.
     */
    val requestDispatcher = MethodRequestDispatcher(MethodPerformer { component })

    /** Every call starts here: the SDK must be initialized by then. */
    fun onApiCall() {
        component
    }

    fun reportException(e: Throwable) {
        Log.e("Passport", "Api call failed", e)
    }

    /**
     * Every failure, a missing account included, becomes Result.failure, but only
     * RuntimeExceptions are logged.
     */
    private suspend fun <T> call(block: PassportProcessGlobalComponent.() -> T): Result<T> {
        onApiCall()
        return withContext(Dispatchers.IO) { runCatching { component.block() } }
            .onFailure { if (it is RuntimeException) reportException(it) }
    }

    /**
     * Maps the public uid to the stored account; an unknown uid throws, and call turns that into a
     * failed Result.
     */
    private fun PassportProcessGlobalComponent.account(uid: PassportUid): PassportAccountImpl =
        accountsRepository.find(uid.toUid()) ?: throw PassportAccountNotFoundException(uid)

    override suspend fun getAccount(uid: PassportUid): Result<PassportAccount> = call { account(uid) }

    override suspend fun getAccounts(filter: PassportFilter): Result<List<PassportAccount>> = call {
        val accepted = Filter.from(filter)
        // The public filter is converted once, and each stored account is kept only if its uid and
        // type pass it.
        accountsRepository.all().filter { accepted.accepts(it.uid, it.accountType) }
    }

    override suspend fun getCurrentAccount(): Result<PassportAccount?> = call {
        // Null when no account is current or the current uid is no longer stored; both cases are a
        // successful Result.
        accountsRepository.currentUid()?.let { accountsRepository.find(it) }
    }

    override suspend fun getToken(uid: PassportUid): Result<PassportToken> = call {
        // Uses the app's own credentials for the uid's environment, while the overload below takes
        // them from the caller.
        token(account(uid), loginController.credentials(uid.toUid().environment))
    }

    override suspend fun getToken(uid: PassportUid, credentials: PassportCredentials): Result<PassportToken> = call {
        token(account(uid), Credentials(credentials.encryptedId, credentials.encryptedSecret))
    }

    /** A master token the backend no longer accepts means the account must sign in again. */
    private fun PassportProcessGlobalComponent.token(account: PassportAccountImpl, credentials: Credentials): ClientToken =
        try {
            // The token is paired with the encrypted client id that was used to get it.
            ClientToken(loginController.getClientToken(account, credentials), credentials.encryptedId)
        } catch (e: BackendErrorException) {
            if (e.backendError == BackendError.INVALID_GRANT) throw PassportAccountNotAuthorizedException(account.uid) else throw e
        }

    override suspend fun dropToken(token: String): Result<Unit> = call {
        accountsRepository.dropClientToken(token)
        // The drop's return value is discarded, so the Result carries Unit.
        Unit
    }

    override suspend fun getAuthorizationUrl(
        block: PassportAuthorizationUrlProperties.Builder.() -> Unit,
    ): Result<String> = call {
        // The caller's block fills the builder; an unset uid, return url or tld makes build throw,
        // which also ends as a failed Result.
        val properties = AuthorizationUrlProperties.Builder().apply(block).build()
        val account = account(properties.uid)
        loginController.getAuthorizedUrl(account, properties.returnUrl)
    }

    override suspend fun setStashValue(uid: PassportUid, cell: KPassportStashCell, value: String?): Result<Unit> = call {
        val account = account(uid)
        // A null value removes the cell's key from the stash map, and any other value adds or
        // replaces it; setting one cell to "x" twice leaves one entry.
        val values = if (value == null) account.stashValues - cell.value else account.stashValues + (cell.value to value)
        accountsRepository.save(account.copy(stashValues = values))
    }

    override suspend fun logout(uid: PassportUid): Result<Unit> = call {
        // remove answers false when no account had the uid, and that becomes a not-found failure.
        if (!accountsRepository.remove(uid.toUid())) throw PassportAccountNotFoundException(uid)
    }

    override suspend fun getAccountManagementUrl(uid: PassportUid): Result<Uri> = call {
        val account = account(uid)
        // With no return URL the authorized URL is parsed into a Uri.
        Uri.parse(loginController.getAuthorizedUrl(account, null))
    }
}
