/*
 * Holds what the bind-account view reads and writes: the optional order builder, router and error
 * messenger it is given, the shared repository, the phone from an unlinked status, a loading flag,
 * and an event that asks the view to show the link dialog.
 */
package ru.elranor.android.sdk.navigator.view.views.masterpass.bindaccount

import androidx.lifecycle.MutableLiveData

import phonebinding.MasterPassBindAccountRouter

import messaging.ErrorMessenger

import repository.MasterPassRepository

import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.viewmodel.ViewScreenViewModel

internal class MasterPassBindAccountViewModel(
    val orderBuilder: OrderBuilder?,
    val router: MasterPassBindAccountRouter,
    val errorMessenger: ErrorMessenger
) : ViewScreenViewModel() {

    val masterPassRepository: MasterPassRepository = TankerSdk.cacheStore
    var phone: String? = null

    private val items = MutableLiveData<List<Any>>()

    val loading = MutableLiveData<Boolean>()

    val unlinkedEvent = MutableLiveData<Unit>()

    init {
        items.value = emptyList<Any>().map { it }
    }
}
