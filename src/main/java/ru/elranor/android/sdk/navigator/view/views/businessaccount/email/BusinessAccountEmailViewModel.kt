/*
 * Holds the router and manager that the fragment reaches through its fields, plus a loading flag
 * that the fragment both writes and observes.
 */
package ru.elranor.android.sdk.navigator.view.views.businessaccount.email

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import businessrouting.BusinessAccountRouter
import ru.elranor.android.sdk.navigator.data.network.businessaccount.BusinessAccountManager
import ru.elranor.viewmodel.BaseViewModel

internal class BusinessAccountEmailViewModel(
    val router: BusinessAccountRouter,
    val manager: BusinessAccountManager,
) : BaseViewModel() {

    class Factory(
        private val router: BusinessAccountRouter,
        private val manager: BusinessAccountManager,
    ) : ViewModelProvider.Factory {

        /**
         * Ignores modelClass and returns a new instance through an unchecked cast.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            BusinessAccountEmailViewModel(router, manager) as T
    }

    /**
     * It starts with no value, so observers receive nothing until the first save sets it.
     */
    val loading = MutableLiveData<Boolean>()
}
