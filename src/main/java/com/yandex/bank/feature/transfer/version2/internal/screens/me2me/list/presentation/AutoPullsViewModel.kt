/*
 * Drives the screen that lists pull-debit permissions. It loads the list from the repository when
 * created and keeps it as a Resource that the mapper turns into view state. Setting approve to
 * true removes a permission from the list. Loading and removal share one job slot, so starting
 * either one cancels whichever is still running. Each load or removal result is reported to
 * analytics before the state is set from it.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.list.presentation

import androidx.lifecycle.viewModelScope
import autopulls.AutoPullsAnalyticsInteractor
import autopulls.AutoPullsState
import autopullsui.AutoPullsViewState
import autopullsui.ShowMessage
import com.yandex.bank.core.analytics.AppAnalyticsReporter.Me2mePullDebitPermissionListChangeApproveApprove
import com.yandex.bank.core.analytics.AppAnalyticsReporter.Me2mePullDebitPermissionListChangeResultResult
import com.yandex.bank.core.analytics.AppAnalyticsReporter.Me2mePullDebitPermissionListLoadedResult
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.ext.isNetworkError
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.list.data.AutoPullsListRepository
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.list.domain.AutoPullPermissionEntity
import common.map
import common.toThrowable
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger
import navigation.Router
import resource.Resource
import response.BanksResult
import ru.yandex.mobile.gasstations.R

internal class AutoPullsViewModel(
    mapper: AutoPullsViewStateMapper,
    private val router: Router,
    private val repository: AutoPullsListRepository,
    private val analyticsInteractor: AutoPullsAnalyticsInteractor,
) : BaseViewModel<Resource<AutoPullsViewState>, Resource<AutoPullsState>>(
    initial = { Resource.Loading() },
    stateMapper = mapper,
) {

    // Holds the latest load or removal coroutine. Both public methods cancel it before launching,
    // so a reload drops a pending removal and a removal drops a pending load.
    private var loadJob: Job? = null

    init {
        // Reported once per view model instance, before the first load starts.
        analyticsInteractor.reporter.eventReporter.reportEvent("me2me_pull_debit.permission_list.open", null)
        loadPermissions()
    }

    // Can be called again to retry or reload. The previous job is cancelled first.
    fun loadPermissions() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // There are two failure levels. A BanksResult.Failure inside a successful Result is an
            // error returned as data, while onFailure handles a thrown exception.
            repository.getPermissions()
                .onSuccess { result ->
                    val newState: Resource<AutoPullsState> = when (result) {
                        is BanksResult.Failure -> {
                            // Failures report an empty list, so analytics sees zero permissions.
                            analyticsInteractor.reportPermissionListLoaded(
                                permissions = emptyList(),
                                result = Me2mePullDebitPermissionListLoadedResult.ERROR,
                            )
                            Resource.Error(toThrowable(result))
                        }

                        is BanksResult.Success -> {
                            analyticsInteractor.reportPermissionListLoaded(
                                permissions = result.data.permissions,
                                result = Me2mePullDebitPermissionListLoadedResult.OK,
                            )
                            Resource.Success(result.data, false)
                        }
                    }
                    setState(newState)
                }
                .onFailure {
                    Logger.error("[me2me debit] Can't load subscriptions list", it)
                    analyticsInteractor.reportPermissionListLoaded(
                        permissions = emptyList(),
                        result = when {
                            // Only network errors count as ERROR. Any other thrown error is
                            // reported as UNKNOWN.
                            it.isNetworkError -> Me2mePullDebitPermissionListLoadedResult.ERROR
                            else -> Me2mePullDebitPermissionListLoadedResult.UNKNOWN
                        },
                    )
                    setState(Resource.Error(it))
                }
        }
    }

    // Only approve = true does more than send the analytics event: it deletes the permission.
    // Nothing is launched when dataOrNull gives null, for example while loading or after a load
    // error.
    fun changeApprove(permission: AutoPullPermissionEntity, approve: Boolean) {
        val approveValue = when (approve) {
            true -> Me2mePullDebitPermissionListChangeApproveApprove.YES
            false -> Me2mePullDebitPermissionListChangeApproveApprove.NO
        }
        // The capacity of 2 matches the two keys added below.
        val params = LinkedHashMap<String, Any>(2)
        params["bank_name"] = permission.title
        params["approve"] = approveValue.originalValue
        analyticsInteractor.reporter.eventReporter.reportEvent("me2me_pull_debit.permission_list.change.approve", params)
        when (approve) {
            // currentState is a snapshot taken before the request. The analytics lists and the new
            // permission list are built from it, not from the state at response time.
            true -> getState().dataOrNull()?.let { currentState ->
                loadJob?.cancel()
                loadJob = viewModelScope.launch {
                    // Marks the item CHECKING while the delete runs. withPermissionStatus also
                    // resets every other item to DEFAULT.
                    setState(getState().map { withPermissionStatus(permission.id, AutoPullPermissionEntity.Status.CHECKING) })
                    repository.deletePermission(permission.id)
                        .onSuccess { result ->
                            when (result) {
                                is BanksResult.Failure -> {
                                    analyticsInteractor.reportPermissionChangeResult(
                                        permissions = currentState.permissions,
                                        bankName = permission.title,
                                        result = Me2mePullDebitPermissionListChangeResultResult.ERROR,
                                    )
                                    // Puts the item back to DEFAULT and shows the message text
                                    // returned in the failure.
                                    setState(getState().map { withPermissionStatus(permission.id, AutoPullPermissionEntity.Status.DEFAULT) })
                                    showMessage(Text.create(result.message))
                                }

                                is BanksResult.Success -> {
                                    // Example: a snapshot [a, b, c] with permission b gives [a,
                                    // c]. The remaining items keep their snapshot statuses, which
                                    // were set before b was marked CHECKING.
                                    val newPermissions = currentState.permissions.filter { it.id != permission.id }
                                    analyticsInteractor.reportPermissionChangeResult(
                                        permissions = newPermissions,
                                        bankName = permission.title,
                                        result = Me2mePullDebitPermissionListChangeResultResult.OK,
                                    )
                                    // Replaces the whole list. Removing the last permission
                                    // therefore makes the mapper show the empty view.
                                    setState(getState().map { copy(permissions = newPermissions) })
                                    showMessage(Text.create(result.data))
                                }
                            }
                        }
                        .onFailure {
                            analyticsInteractor.reportPermissionChangeResult(
                                permissions = currentState.permissions,
                                bankName = permission.title,
                                result = when {
                                    it.isNetworkError -> Me2mePullDebitPermissionListChangeResultResult.ERROR
                                    else -> Me2mePullDebitPermissionListChangeResultResult.UNKNOWN
                                },
                            )
                            setState(getState().map { withPermissionStatus(permission.id, AutoPullPermissionEntity.Status.DEFAULT) })
                            Logger.error("[me2me debit] Can't confirm item removal", it, permission.id)
                            // Thrown errors show a fixed string resource instead of a returned
                            // message.
                            showMessage(Text.Resource(resId = R.string.bank_sdk_transfer_server_error_title))
                        }
                }
            }

            // Turning approve off sends only the analytics event above.
            false -> Unit
        }
    }

    // Example: for items a, b, c with id b and CHECKING, the result is a DEFAULT, b CHECKING, c
    // DEFAULT. Passing DEFAULT resets every item.
    private fun AutoPullsState.withPermissionStatus(id: String, status: AutoPullPermissionEntity.Status) = copy(
        permissions = permissions.map { item -> item.copy(status = status.takeIf { item.id == id } ?: AutoPullPermissionEntity.Status.DEFAULT) },
    )

    private fun showMessage(message: Text) = emitSideEffect(ShowMessage(message))

}
