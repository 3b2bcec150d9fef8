/*
 * Shows the menu screen as a list driven by a view model that exposes MenuViewState. render pushes
 * each state into an error view, a RecyclerView with optional decoration and a progress overlay.
 * The list adapter's delegates send clicks back to the view model: login, section navigation with
 * an analytics event, and logout after a confirmation sheet. The binding is built by hand from the
 * inflated layout. The adapter is attached and the retry button wired in onViewCreated, and toast
 * side effects are shown on the fragment's context.
 */
package com.yandex.bank.sdk.screens.menu.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.utils.ext.view.setVisibleAnimated
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.sdk.screens.menu.presentation.delegates.logoutButtonAdapterDelegate
import com.yandex.bank.sdk.screens.menu.presentation.delegates.menuEmptyUserInfoViewItemAdapterDelegate
import com.yandex.bank.sdk.screens.menu.presentation.delegates.menuLoadingViewItemAdapterDelegate
import com.yandex.bank.sdk.screens.menu.presentation.delegates.menuUserInfoViewItemAdapterDelegate
import com.yandex.bank.sdk.screens.menu.presentation.delegates.menuViewItemAdapterDelegate
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.bottomsheet.showLogoutConfirmation
import databinding.BankSdkScreenMenuBinding
import menucomponents.MenuScreenModule
import menustate.MenuItemDecoration
import menustate.MenuViewState
import ru.yandex.mobile.gasstations.R
import sdkcomponents.ComponentProvider
import com.yandex.bank.core.mvp.SideEffect
import com.yandex.bank.core.presentation.BackPressHandler

internal class MenuFragment(private val component: ComponentProvider) :
    BaseMvvmFragment<BankSdkScreenMenuBinding, MenuViewState, MenuViewModel>(
        viewModelClass = MenuViewModel::class.java
    ), BackPressHandler {

    /**
     * Resolved on first access, which happens when createViewModel asks for the view model.
     */
    private val settingsComponent: MenuScreenModule by lazy {
        component.menuScreenModule()
    }

    override fun createViewModel(): MenuViewModel {
        return settingsComponent.menuViewModel()
    }

    /**
     * Looks up errorView, passportProgress and recycler in that order. missingId always holds the
     * ID being searched, so the exception names the first view not found. For example, if only
     * recycler is absent, the message names R.id.recycler. The root view is cast to
     * ConstraintLayout.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BankSdkScreenMenuBinding {
        val view = inflater.inflate(R.layout.bank_sdk_screen_menu, container, false)
        var missingId = R.id.errorView
        val errorView = ViewBindings.findChildViewById<ErrorView>(view, R.id.errorView)
        if (errorView != null) {
            missingId = R.id.passportProgress
            val passportProgress = ViewBindings.findChildViewById<FrameLayout>(view, R.id.passportProgress)
            if (passportProgress != null) {
                missingId = R.id.recycler
                val recycler = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recycler)
                if (recycler != null) {
                    return BankSdkScreenMenuBinding(view as ConstraintLayout, errorView, passportProgress, recycler)
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Only ShowToast is handled; any other side effect is ignored here.
     */
    override fun consumeSideEffect(sideEffect: SideEffect) {
        when (sideEffect) {
            is MenuViewModel.ShowToast -> {
                Toast.makeText(
                    requireContext(),
                    sideEffect.text.toCharSequence(requireContext()),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Logs the exit click and returns false on every call.
        viewModel.analyticsReporter.eventReporter.reportEvent("menu_screen.exit.click", null)
        return false
    }

    /**
     * A single instance is kept so render can remove and re-add the same object.
     */
    private val listItemDecorator = MenuItemDecoration()

    private val adapter = ListDelegationAdapter<List<Any>>(
        menuEmptyUserInfoViewItemAdapterDelegate(),
        menuUserInfoViewItemAdapterDelegate {
            viewModel.onLoginClicked()
        },
        menuViewItemAdapterDelegate { section ->
            val model = viewModel
            val reporter = model.analyticsReporter
            // Holds one entry, the clicked section's name, sent with the click event before
            // navigating.
            val params = LinkedHashMap<String, Any>(1)
            params["name"] = section.name
            reporter.eventReporter.reportEvent("menu_screen.section.click", params)
            model.router.navigateTo(section.destination)
        },
        menuLoadingViewItemAdapterDelegate(),
        logoutButtonAdapterDelegate {
            // Logout and the switch to the initial root screen only run from the confirmation
            // callback.
            showLogoutConfirmation(this) {
                val model = viewModel
                model.authManager.logout()
                model.rootRouter.newRootScreen(model.screens.initialScreen())
            }
        },
    )

    override fun render(viewState: MenuViewState) {
        binding.errorView.render(viewState.errorState)
        // Removing first means the decoration is attached at most once however many states arrive.
        // It stays off whenever showItemDecoration is false.
        binding.recycler.removeItemDecoration(listItemDecorator)
        if (viewState.showItemDecoration) {
            binding.recycler.addItemDecoration(listItemDecorator)
        }
        adapter.items = viewState.items
        // Each render rebinds the whole list, since the adapter gets no per-item change
        // information.
        adapter.notifyDataSetChanged()

        binding.passportProgress.setVisibleAnimated(viewState.isPassportProgressVisible)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is set only once the view exists. The error view's primary button reloads
        // the menu data through the view model.
        binding.recycler.adapter = adapter
        binding.errorView.setPrimaryButtonOnClickListener {
            viewModel.loadMenuScreenData()
        }
    }
}
