/*
 * Shows the error screen of the tariff flow, filling its image, title, subtitle, an optional
 * expandable section and its buttons from state emitted by ErrorViewModel. Toolbar state comes
 * from a separate FamilyToolbarViewModel and is drawn by a PlusPayToolbarController. Close,
 * primary and secondary clicks are passed back to ErrorViewModel as method references, so the
 * fragment itself holds no screen logic. Both state flows are collected through flowWithLifecycle
 * against the view lifecycle.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.error

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.flowWithLifecycle
import binding.withId
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.home.common.utils.coroutineScopeOf
import com.yandex.plus.pay.ui.core.internal.di.scopeInject
import com.yandex.plus.pay.ui.core.internal.di.scopeViewModel
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbar
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbarController
import com.yandex.plus.pay.ui.common.api.ui.view.accordion.AccordionView
import com.yandex.plus.pay.ui.common.api.ui.view.accordion.AccordionViewController
import com.yandex.plus.pay.ui.common.internal.error.buttons.PaymentErrorButtonsView
import com.yandex.plus.pay.ui.common.internal.error.buttons.PaymentErrorButtonsViewController
import viewmodels.FamilyToolbarViewModel
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.R.id as ViewIds
import drawables.PayToolbarRouter
import payconfig.PlusPayConfig
import uiconfig.UrlLauncher
import insets.applyInsets

internal class ErrorFragment :
    Fragment(R.layout.pay_sdk_fragment_tarifficator_error) {

    private val iconProvider: PayToolbarRouter by scopeInject()
    private val toolbarViewModel: FamilyToolbarViewModel by scopeViewModel()
    private val errorViewModel: ErrorViewModel by scopeViewModel()
    private val accordionStateProvider: PlusPayConfig by scopeInject()
    private val accordionProvider: UrlLauncher by scopeInject()

    private val toolbar: PlusPayToolbar by withId(ViewIds.checkout_toolbar)
    private val image: ImageView by withId(ViewIds.error_image)

    private val title: TextView by withId(ViewIds.error_title)

    private val description: TextView by withId(ViewIds.error_text)

    private val accordion: AccordionView by withId(ViewIds.error_accordion)

    private val errorButtons: PaymentErrorButtonsView by withId(ViewIds.error_buttons)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering with viewLifecycleOwner removes the callback when the view is destroyed, and
        // system back closes through the view model's router instead of popping this fragment.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            errorViewModel.router.close()
        }
        view.applyInsets {
            top()
            bottom()
        }

        val context = view.context
        // The drawable is set once per view creation and does not depend on the content state.
        image.setImageDrawable(iconProvider.errorImage(context))

        // The toolbar controller combines the toolbar view, iconProvider, the image loader taken
        // from PlusPayConfig and the close handler.
        val toolbarController = PlusPayToolbarController(
            toolbar,
            iconProvider,
            accordionStateProvider.imageLoader,
            errorViewModel::onCloseButtonClick
        )
        val accordionController = AccordionViewController(accordion, iconProvider)
        val buttonsController = PaymentErrorButtonsViewController(
            errorButtons,
            errorViewModel::onPrimaryButtonClick,
            errorViewModel::onSecondaryButtonClick
        )

        // flowWithLifecycle with its default STARTED state stops collection when the view drops
        // below STARTED and restarts it on return, so render runs again for the current state.
        toolbarViewModel
            .toolbarState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectInScope(coroutineScopeOf(this), toolbarController::render)

        errorViewModel
            .contentState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectInScope(coroutineScopeOf(this)) { state ->
                title.text = state.errorContent.title
                description.text = state.errorContent.subtitle

                // Each state sets visibility both ways, so a state without an expandable part
                // hides an accordion shown by an earlier state.
                state.errorContent.expandable?.let {
                    accordion.isVisible = true
                    accordionController.setTitle(it.title)
                    accordionController.setBody(it.body)
                } ?: run {
                    accordion.isVisible = false
                }

                val content = state.errorContent
                // A null secondary text is passed when the content has no secondary button, while
                // the primary button's text is always read.
                buttonsController.bind(content.primaryButton.text, content.secondaryButton?.text)
            }
    }
}
