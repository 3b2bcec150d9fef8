/*
 * Backs a business account's user list with LiveData for the rows, the current limit, a loading
 * flag and whether the screen was opened from settings. Each account info emission from the
 * manager sets the limit and reloads users from the service, and buildUserItems turns them into
 * rows. Saving a limit or inviting a contact calls the service and then manager.forceUpdate
 * instead of editing rows directly. Contact picking runs through router result listeners keyed by
 * string, which are re-registered before each pick and disposed in onCleared.
 */
package ru.elranor.android.sdk.navigator.view.views.businessaccount.users

import recycler.ListItem
import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import businessflow.LimitHintsFormatter as LimitLabels
import businessrouting.BusinessAccountRouter
import helpers.ContactsProvider
import helpers.PermissionHelper
import listitems.ErrorState
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import ru.elranor.android.sdk.navigator.data.network.businessaccount.BusinessAccountManager
import ru.elranor.android.sdk.navigator.models.data.BusinessAccount
import ru.elranor.android.sdk.navigator.view.adapter.viewmodels.ListItemViewHolderModel
import ru.elranor.android.sdk.navigator.view.views.businessaccount.ScreenSource
import ru.elranor.viewmodel.BaseViewModel
import screens.UserEditScreen

internal class BusinessAccountUsersViewModel(
    private val router: BusinessAccountRouter,
    private val manager: BusinessAccountManager,
    private val source: ScreenSource,
    private val permissionHelper: PermissionHelper
) : BaseViewModel() {

    /**
     * Ignores modelClass and always builds this view model, so the unchecked cast only holds when
     * this class is requested.
     */
    class ViewModelFactory(
        private val manager: BusinessAccountManager,
        private val router: BusinessAccountRouter,
        private val source: ScreenSource,
        private val permissionHelper: PermissionHelper
    ) :
        ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return BusinessAccountUsersViewModel(
                router,
                manager,
                source,
                permissionHelper
            ) as T
        }
    }

    /**
     * Last user list from a successful load, null until then; onLimitTypeChanged reuses it to
     * rebuild rows without a network call.
     */
    private var users: List<BusinessAccount.User>? = null
    /**
     * Handles returned by router.listenResult, kept so they can be disposed before re-listening or
     * on clear.
     */
    private var pickContactResult: ResultListenerHandler? = null
    private var permissionsResult: ResultListenerHandler? = null
    private val limitLabels = LimitLabels

    val items = MutableLiveData<List<ListItem>>()
    val limit = MutableLiveData<BusinessAccount.Limit>()
    /**
     * Starts true so progress shows before the first account info arrives.
     */
    val loading = MutableLiveData<Boolean>().apply { value = true }
    /**
     * Fixed at construction, since source never changes.
     */
    val isSettingsScreen = MutableLiveData<Boolean>().apply { value = source == ScreenSource.Settings }

    init {
        registerResultListeners()
        // A failed account info fetch ends the first loading too.
        manager.failures.onEach { loading.value = false }.launchIn(viewModelScope)
        // Every account info update refreshes the limit and reloads the user list.
        viewModelScope.launch {
            runCatching {
                manager.infoFlow
                    .onEach { limit.value = it.limit; loadUsers() }
                    .onCompletion { }
                    .catch { }
                    .collect()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops the router from calling back into a cleared view model.
        pickContactResult?.dispose()
        permissionsResult?.dispose()
    }

    /**
     * Sets loading, fetches users and stores them; a null or empty list gives placeholder rows,
     * and any failure other than cancellation replaces the list with one ErrorState row.
     */
    fun loadUsers() {
        viewModelScope.launch {
            runCatching {
                loading.value = true
                manager.service.getUsers()
            }.onSuccess { response ->
                users = response.users
                val responseUsers = response.users
                items.value = if (responseUsers.isNullOrEmpty()) {
                    // Opened from Users, the placeholder is the "Вы" row plus the invite row; from
                    // anywhere else it is just the invite row.
                    if (source == ScreenSource.Users) {
                        listOf(
                            ListItemViewHolderModel("Вы"),
                            createInviteItem()
                        )
                    } else {
                        listOf(createInviteItem())
                    }
                } else {
                    buildUserItems(responseUsers)
                }
            }.onFailure { t ->
                if (t !is CancellationException) {
                    items.value = listOf(ErrorState())
                }
            }
            // Runs after success and failure alike, so loading is cleared on every outcome.
            loading.value = false
        }
    }

    fun onLimitTypeChanged(type: BusinessAccount.LimitType) {
        // copy keeps the other limit fields; with no limit loaded yet it stays null.
        limit.value = limit.value?.copy(type = type)
        // No cached users means nothing to rebuild, so the list is fetched instead.
        if (users.isNullOrEmpty()) {
            loadUsers()
        } else {
            items.value = buildUserItems(users!!)
        }
    }

    fun onSaveClick(type: BusinessAccount.LimitType, dayLimit: Double?, monthLimit: Double?) {
        viewModelScope.launch {
            runCatching {
                loading.value = true
                manager.service.setLimit(type, dayLimit, monthLimit)
            }.onSuccess {
                // loading stays true here; within this class it is cleared by loadUsers or by a
                // manager failure.
                manager.forceUpdate()
            }.onFailure { t ->
                if (t !is CancellationException) {
                    // Failure clears loading itself because no reload follows.
                    loading.value = false
                    items.value = listOf(ErrorState())
                }
            }
        }
    }

    fun onPickContact(name: String, phone: String) {
        viewModelScope.launch {
            runCatching {
                loading.value = true
                // The service takes phone first, the reverse of this method's parameters.
                manager.service.inviteUser(phone, name)
            }.onSuccess {
                manager.forceUpdate()
            }.onFailure { t ->
                if (t !is CancellationException) {
                    loading.value = false
                    items.value = listOf(ErrorState())
                }
            }
        }
    }

    // Drops earlier router subscriptions before listening again.
    fun registerResultListeners() {
        // Disposing first keeps only one live handler per result key.
        pickContactResult?.dispose()
        permissionsResult?.dispose()
        pickContactResult = router.listenResult("PICK_CONTACT_RESULT") { result ->
            onContactResult(result)
        }
        permissionsResult = router.listenResult("PERMISSIONS_GRANTED_RESULT") { result ->
            onPermissionsGranted(result)
        }
    }

    private fun onContactResult(result: Any?) {
        // Results that are not a Contact are ignored, as are contacts without a phone; a missing
        // name becomes an empty string.
        val contact = result as? ContactsProvider.Contact ?: return
        contact.phone?.let { onPickContact(contact.name.orEmpty(), it) }
    }

    private fun onPermissionsGranted(result: Any?) {
        // Listeners are re-registered before the picker opens, as onItemClick does.
        registerResultListeners()
        permissionHelper.pickContact()
    }

    /** A user's row opens the user, the invite row picks a contact to invite (asking for the contacts first). */
    fun onItemClick(model: ListItemViewHolderModel) {
        // The row's data decides the action: a User opens the edit screen, otherwise only an
        // Add-mode row reacts.
        val user = model.data as? BusinessAccount.User
        if (user != null) {
            router.navigate(UserEditScreen(user))
        } else if (model.mode == ListItemViewHolderModel.Mode.Add) {
            registerResultListeners()
            if (permissionHelper.hasContactsAccess()) permissionHelper.pickContact() else permissionHelper.requestContacts()
        }
    }

    fun onRetryClick() = loadUsers()

    private fun createInviteItem() = ListItemViewHolderModel(
        "Пригласить участника",
        mode = ListItemViewHolderModel.Mode.Add
    )

    fun buildUserItems(list: List<BusinessAccount.User>): List<ListItemViewHolderModel> {
        return list.map { user ->
            val limit = if (source == ScreenSource.Settings) this.limit.value else null
            val action = if (limit != null) {
                when {
                    // A positive day limit wins over the month limit: dayLimit 0 and monthLimit
                    // 5000 give "5000 <label> / мес.", both null or zero give "По умолчанию". %.0f
                    // rounds, so 1500.6 shows as 1501.
                    user.dayLimit?.toDouble()?.takeIf { d -> d > 0 } != null -> {
                        String.format(
                            "%.0f %s / сут.",
                            user.dayLimit!!.toDouble(),
                            limitLabels.labelFor(limit.limitType)
                        )
                    }
                    user.monthLimit?.toDouble()?.takeIf { m -> m > 0 } != null -> {
                        String.format(
                            "%.0f %s / мес.",
                            user.monthLimit!!.toDouble(),
                            limitLabels.labelFor(limit.limitType)
                        )
                    }
                    else -> null
                } ?: "По умолчанию"
            } else null
            ListItemViewHolderModel(
                title = user.name,
                subtitle = user.id,
                data = user,
                additionalText = action
            )
        }.toMutableList().apply {
                // Opened from Users, a "Вы" row is put first; the invite row always goes last.
                if (source == ScreenSource.Users) {
                add(0, ListItemViewHolderModel("Вы"))
            }
            add(createInviteItem())
        }
    }
}
