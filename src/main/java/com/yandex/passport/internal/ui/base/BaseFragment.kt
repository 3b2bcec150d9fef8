/*
 * onCreate obtains the model through a factory that hands the process-wide component to
 * createViewModel. onViewCreated then ties the model's error and progress events to the view's
 * lifecycle, so subclasses can use viewModel only from onCreate on.
 */
package com.yandex.passport.internal.ui.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.yandex.passport.internal.ViewModelHelper
import com.yandex.passport.internal.di.ComponentProvider
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.EventError

/** A screen of the SDK's own flows: its model comes from [createViewModel]; its errors and progress reach [onError] and [onProgressChanged]. */
abstract class BaseFragment : Fragment() {

    lateinit var viewModel: BaseViewModel

    abstract fun createViewModel(component: PassportProcessGlobalComponent): BaseViewModel

    abstract fun onError(errorCode: EventError)

    abstract fun onProgressChanged(isProgress: Boolean)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory ignores the class it is asked for and casts whatever createViewModel
        // returns.
        viewModel = ViewModelHelper.obtainViewModel(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                createViewModel(ComponentProvider.getPassportProcessGlobalComponent()) as T
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observed with the view's lifecycle, so the observers go away with each view and a
        // recreated view gets a fresh pair instead of duplicates.
        viewModel.errorEvent.observe(viewLifecycleOwner) { onError(it) }
        viewModel.progressEvent.observe(viewLifecycleOwner) { onProgressChanged(it) }
    }
}
