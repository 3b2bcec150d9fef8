/*
 * Runs each PassportMethod on the caller's thread and gives back its answer, or whatever it threw,
 * as a Result. The component is fetched again on every call. The smartlock setting is kept in
 * private preferences, and only its setter and its getter touch them. Auto login picks one of the
 * accounts the filter accepts. A credentials sign-in opens a track and then signs in on it. Every
 * other method goes to the component's performer for it. MethodRequestDispatcher only forwards to
 * perform.
 */
package com.yandex.passport.internal.methods

import android.content.Context
import com.yandex.passport.api.PassportAutoLoginMode
import com.yandex.passport.api.exception.PassportAutoLoginImpossibleException
import com.yandex.passport.api.exception.PassportFailedResponseException
import com.yandex.passport.internal.network.exception.FailedResponseException
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent

/** Performs [PassportMethod]s on the process's accounts and backend. Blocks. */
class MethodPerformer(private val component: () -> PassportProcessGlobalComponent) {

    /**
     * The when cannot tie each branch to T. Every branch yields the type its method declares, and
     * the setter yields Unit through the empty let.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> perform(method: PassportMethod<T>): Result<T> = runCatching {
        val global = component()
        val preferences = global.applicationContext.getSharedPreferences("passport_settings", Context.MODE_PRIVATE)
        when (method) {
            is PassportMethod.SetAutoLoginFromSmartlockDisabled ->
                preferences.edit().putBoolean(KEY_SMARTLOCK_DISABLED, method.disabled).commit().let { }
            // Until the setter has committed a value, false is read, so smartlock auto login
            // counts as enabled.
            PassportMethod.IsAutoLoginFromSmartlockDisabled -> preferences.getBoolean(KEY_SMARTLOCK_DISABLED, false)
            is PassportMethod.TryAutoLogin -> {
                val filter = method.properties.filter
                val candidates = global.accountsRepository.all().filter { filter.accepts(it.uid, it.accountType) }
                val current = global.accountsRepository.currentUid()
                // With three accepted accounts, EXACTLY_ONE_ACCOUNT throws with "(3 found)". In
                // any other mode the current account is picked if it is among the three, else the
                // first of them. With no accepted account, every mode throws with "(0 found)".
                val account = when {
                    candidates.isEmpty() -> null
                    method.properties.mode == PassportAutoLoginMode.EXACTLY_ONE_ACCOUNT && candidates.size > 1 -> null
                    else -> candidates.firstOrNull { it.uid == current } ?: candidates.first()
                } ?: throw PassportAutoLoginImpossibleException(
                    "Accounts for auto login with provided filter not found (${candidates.size} found)"
                )
                // The pick only: the auto-login that asked makes it current once it takes it (a child's it refuses).
                account
            }
            is PassportMethod.AuthorizeByUserCredentials -> with(method.credentials) {
                try {
                    // The trackId of the track that startAuthorization opens for the login is
                    // passed with the password to authorizeByPassword. Both calls use the same
                    // environment.
                    global.loginController.run { authorizeByPassword(environment, startAuthorization(environment, login).trackId, password) }
                } catch (e: FailedResponseException) {
                    // Only backend failures become the public exception, and a null message
                    // becomes empty. Other exceptions reach runCatching as they are.
                    throw PassportFailedResponseException(e.message.orEmpty())
                }
            }
            is PassportMethod.AuthorizeByTrackId -> global.authorizeByTrackIdPerformer.performMethod(method).getOrThrow()
            is PassportMethod.GetAccountUpgradeStatus -> global.getAccountUpgradeStatusPerformer.getActual(method.uid, method.source).getOrThrow()
            is PassportMethod.GetLinkageState -> global.getLinkageStatePerformer.performMethod(method).getOrThrow()
            is PassportMethod.PerformSync -> global.performSyncPerformer.performMethod(method)
            is PassportMethod.SetUidsForPushSubscription -> global.setUidsForPushSubscriptionPerformer.performMethod(method)
        } as T
    }

    private companion object {
        const val KEY_SMARTLOCK_DISABLED = "autologin_from_smartlock_disabled"
    }
}

/** Hands methods to the performer: the place a call crosses from the application into the SDK. */
class MethodRequestDispatcher(private val performer: MethodPerformer) {
    fun <T> request(method: PassportMethod<T>): Result<T> = performer.perform(method)
}
