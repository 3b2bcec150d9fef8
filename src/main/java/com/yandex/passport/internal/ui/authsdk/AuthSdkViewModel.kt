package com.yandex.passport.internal.ui.authsdk

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.core.accounts.AccountsRepository
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.response.ExternalApplicationPermissionsResult
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.base.BaseViewModel
import com.yandex.passport.legacy.lx.CancellableTask
import com.yandex.passport.legacy.lx.Task

/**
 * The consent of an outside app ([properties]): asks the backend what the app wants of the current account, and grants it
 * when the user accepts.
 */
internal class AuthSdkViewModel(
    private val accountsRetriever: AccountsRetriever,
    private val accountsRepository: AccountsRepository,
    private val clientChooser: ClientChooser,
    private val properties: AuthSdkProperties,
) : BaseViewModel() {

    /** What the screen shows now. */
    val state = MutableLiveData<(TaskExecutor) -> Unit>()

    /** The user is to pick the account to grant with. */
    val showActivityEvent = MutableLiveData<Unit>()

    private val cancellers = mutableListOf<CancellableTask>()
    private var account: MasterAccount? = null
    private var permissions: ExternalApplicationPermissionsResult? = null

    init {
        load(accountsRepository.currentUid() ?: accountsRepository.all().firstOrNull()?.uid)
    }

    private fun load(uid: Uid?) {
        val found = uid?.let { accountsRetriever.retrieve().findAccount(it) }
            ?: return showActivityEvent.setValue(Unit)
        account = found
        permissions = null
        run(found, { backend ->
            backend.requestPermissions(found.masterToken.value.orEmpty(), properties.clientId, properties.scopes, properties.callerPackage)
        }) { result ->
            if (account !== found) return@run
            permissions = result
            state.value = { it.showPermissions(result, found) }
        }
    }

    /** Grants the app's request with the shown account, or with [change] lets the user pick another one first. */
    fun selectAccount(change: Boolean) {
        val chosen = account
        val request = permissions
        if (change || chosen == null || request == null) return showActivityEvent.setValue(Unit)
        run(chosen, { it.commitPermissions(chosen.masterToken.value.orEmpty(), request.requestId) }) { token ->
            state.value = { it.postResult(AuthSdkResultContainer(token.getString("access_token"), token.getString("token_type"), token.getLong("expires_in"))) }
        }
    }

    private fun <T> run(account: MasterAccount, call: (com.yandex.passport.internal.network.client.BackendClient) -> T, onResult: (T) -> Unit) {
        state.value = { it.showProgress(account) }
        addCanceller(Task.executeAsync { call(clientChooser.getBackendClient(account.uid.environment)) }.subscribe(onResult) { error ->
            state.value = { it.showError(EventError(EventError.UNKNOWN, error), account) }
        })
    }

    /** The account picker answered: the consent goes on with the account picked. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) data?.extras?.let(Uid::fromBundle)?.let(::load)
    }

    fun addCanceller(task: CancellableTask) {
        cancellers += task
    }

    override fun onCleared() = cancellers.forEach { it.cancel() }
}
