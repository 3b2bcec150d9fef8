/*
 * Loads the users through manager.service.getUsers and exposes them as LiveData of list rows,
 * together with a loading flag. Construction starts the first load, and onRetryClick, bound to the
 * error row, reruns it. Each successful response stores selfId, which onItemClick uses for the row
 * that carries no user. The nested factory lets the fragment hand in the router, manager and
 * context provider.
 */
package ru.elranor.android.sdk.navigator.view.views.businessaccount.history

import recycler.ListItem
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import businessrouting.BusinessAccountRouter
import listitems.ErrorState
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.data.network.businessaccount.BusinessAccountManager
import ru.elranor.android.sdk.navigator.models.data.BusinessAccount
import ru.elranor.android.sdk.navigator.view.adapter.viewmodels.ListItemViewHolderModel
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R

internal class BusinessAccountHistoryViewModel(
    val router: BusinessAccountRouter,
    private val manager: BusinessAccountManager,
    private val contextProvider: ContextProvider
) : BaseViewModel() {

    /**
     * Null until a load succeeds, so until then a click on the self row does nothing.
     */
    private var selfId: String? = null

    val users = MutableLiveData<List<ListItem>>()
    /**
     * Starts true so the spinner shows before the first request begins.
     */
    val loading = MutableLiveData<Boolean>().apply { value = true }

    init {
        onRetryClick()
    }

    fun onItemClick(model: ListItemViewHolderModel) {
        val user = model.data as? BusinessAccount.User
        if (user != null) {
            router.selectUser(user.id)
        } else {
            // The "self" row carries no user, so it selects the current account
            selfId?.let { router.selectUser(it) }
        }
    }

    fun onRetryClick() {
        viewModelScope.launch {
            runCatching {
                loading.value = true
                manager.service.getUsers()
            }.onSuccess { response ->
                selfId = response.selfId
                // Null or empty users give null, so the list is cleared and no self row is added.
                // Two users give three rows, with the self row inserted at index 0 and holding no
                // data.
                val items = response.users
                    ?.takeIf { it.isNotEmpty() }
                    ?.map { user ->
                        ListItemViewHolderModel(
                            title = user.name,
                            subtitle = user.id,
                            data = user
                        )
                    }?.toMutableList()?.apply {
                        add(
                            0,
                            ListItemViewHolderModel(
                                title = contextProvider.getString(R.string.tanker_business_account_self)
                            )
                        )
                    }
                users.value = items
            }.onFailure {
                // A cancelled request, for example when the view model is cleared, shows no error
                // row; any other failure replaces the list with a single retry row.
                if (it !is CancellationException) {
                    users.value = listOf(ErrorState())
                }
            }
            // runCatching catches the failure, so this line runs after success and failure alike
            // and the spinner is always hidden.
            loading.value = false
        }
    }

    class ViewModelFactory(
        private val router: BusinessAccountRouter,
        private val manager: BusinessAccountManager,
        private val contextProvider: ContextProvider
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored; this factory always builds this view model, so the cast only
            // holds when the history view model is requested.
            return BusinessAccountHistoryViewModel(router, manager, contextProvider)
                    as T
        }
    }
}
