/*
 * Shows one screen of a card-binding flow: it turns the card id from its screen params into a view
 * model, then builds and checks the view tree for that screen. It also hides any enclosing toolbar
 * and redraws whenever the view model's state changes. The card id travels from the Parcel-backed
 * BindTrustScreenParams through createViewModel into the factory. createBinding links the action
 * button to viewModel.onActionClicked and the close button to router.exit. render maps each of the
 * four states to what is visible on screen.
 */
package com.yandex.bank.sdk.screens.trust.presentation

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import bindings.BindTrustBinding
import bindstate.DefaultUiCameraModeViewImpl
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.ToolbarView
import ru.yandex.mobile.gasstations.R
import sdkcomponent.ViewModelComponent
import toolbarhost.ToolbarHost
import trustcomponent.BindTrustComponent

internal class BindTrustFragment(
    private val component: BindTrustComponent
) : BaseMvvmFragment<BindTrustBinding, DefaultUiCameraModeViewImpl, BindTrustViewModel>(
    false,
    viewModelClass = BindTrustViewModel::class.java
) {

    /**
     * Read lazily on first access, so the params must already be attached to the fragment by the
     * time createViewModel runs.
     */
    private val screenParams: BindTrustScreenParams by lazyScreenParams()

    /**
     * Both casts are unchecked: if the component is not a ViewModelComponent, or its factory is
     * not a BindTrustViewModel.Factory, a ClassCastException is thrown here.
     */
    override fun createViewModel(): BindTrustViewModel =
        ((component as ViewModelComponent).factories.instance as BindTrustViewModel.Factory)
            .create(screenParams.cardId)

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): BindTrustBinding {
        // Inflated with no parent, so layout params from a container are not applied to the root.
        val view = layoutInflater.inflate(R.layout.bank_sdk_screen_bind_trust, null, false)
        // Id of the required child view checked last, reported when it is missing
        var missingId = R.id.bind_progress
        // Each lookup nests inside the previous one and advances missingId before it runs. For
        // example, if button_action is absent, the chain stops with missingId =
        // R.id.button_action, and that name goes into the exception. The image, text_content,
        // text_title and both guidelines are only checked for presence and are not kept in the
        // binding.
        val bindProgress = ViewBindings.findChildViewById<OperationProgressView>(view, R.id.bind_progress)
        if (bindProgress != null) {
            missingId = R.id.bind_status_message
            val bindStatusMessage = ViewBindings.findChildViewById<TextView>(view, R.id.bind_status_message)
            if (bindStatusMessage != null) {
                missingId = R.id.button_action
                val buttonAction = ViewBindings.findChildViewById<BankButtonView>(view, R.id.button_action)
                if (buttonAction != null) {
                    missingId = R.id.idle_views_group
                    val idleViewsGroup = ViewBindings.findChildViewById<Group>(view, R.id.idle_views_group)
                    if (idleViewsGroup != null) {
                        missingId = R.id.image
                        if (ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.image) != null) {
                            // The root must be a ConstraintLayout, otherwise this cast throws
                            // ClassCastException.
                            val root = view as ConstraintLayout
                            missingId = R.id.progress_view_bottom_edge
                            if (ViewBindings.findChildViewById<Guideline>(view, R.id.progress_view_bottom_edge) != null) {
                                missingId = R.id.text_content
                                if (ViewBindings.findChildViewById<TextView>(view, R.id.text_content) != null) {
                                    missingId = R.id.text_title
                                    if (ViewBindings.findChildViewById<TextView>(view, R.id.text_title) != null) {
                                        missingId = R.id.toolbar
                                        val toolbar = ViewBindings.findChildViewById<ToolbarView>(view, R.id.toolbar)
                                        if (toolbar != null) {
                                            missingId = R.id.vertical_center
                                            if (ViewBindings.findChildViewById<Guideline>(view, R.id.vertical_center) != null) {
                                                // The binding keeps only six views, and both click
                                                // listeners are attached here, once per created
                                                // binding.
                                                return BindTrustBinding(
                                                    root,
                                                    bindProgress,
                                                    bindStatusMessage,
                                                    buttonAction,
                                                    idleViewsGroup,
                                                    toolbar
                                                ).apply {
                                                    // The fragment does no state check of its own: the
                                                    // view model decides, from its current state,
                                                    // whether to bind, exit or only log.
                                                    buttonAction.setOnClickListener {
                                                        viewModel.onActionClicked()
                                                    }

                                                    toolbar.setOnCloseButtonClickListener {
                                                        router.exit()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null, with missingId naming the first view that was
        // not found.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Closest ToolbarHost among this fragment and its parents, else the activity
        var fragment: Fragment? = this
        // Starts with this fragment and moves up through parent fragments. It stops at the first
        // ToolbarHost, or when the fragment becomes null above the top.
        while (fragment != null) {
            if (fragment is ToolbarHost) {
                break
            }
            fragment = fragment.parentFragment
        }

        // If no fragment in the chain was a ToolbarHost, fragment is null here, so the activity is
        // tried next. If neither is a host, no toolbar is hidden.
        val toolbarHost = fragment as? ToolbarHost ?: activity as? ToolbarHost
        toolbarHost?.setToolbarVisible(false)
    }

    /**
     * Idle shows the idle group with the progress view hidden and an inverted close tint. Error,
     * Loading and Success hide the idle group and show the progress view with an error icon, a
     * spinner or a success icon, each with the primary tint.
     */
    override fun render(viewState: DefaultUiCameraModeViewImpl) {
        with(fragmentBinding) {
            when (viewState) {
                DefaultUiCameraModeViewImpl.Idle -> {
                    bindProgress.isVisible = false
                    idleViewsGroup.isVisible = true
                    toolbar.setCloseButtonTint(R.attr.bankColor_textIcon_primaryInverted)
                }

                DefaultUiCameraModeViewImpl.Error -> {
                    bindProgress.isVisible = true
                    bindProgress.render(OperationProgressView.Model.Status(OperationProgressView.StatusIcon.ERROR))
                    idleViewsGroup.isVisible = false
                    toolbar.setCloseButtonTint(R.attr.bankColor_textIcon_primary)
                }

                DefaultUiCameraModeViewImpl.Loading -> {
                    bindProgress.isVisible = true
                    bindProgress.render(OperationProgressView.Model.Progress)
                    idleViewsGroup.isVisible = false
                    toolbar.setCloseButtonTint(R.attr.bankColor_textIcon_primary)
                }

                DefaultUiCameraModeViewImpl.Success -> {
                    bindProgress.isVisible = true
                    bindProgress.render(OperationProgressView.Model.Status(OperationProgressView.StatusIcon.SUCCESS))
                    idleViewsGroup.isVisible = false
                    toolbar.setCloseButtonTint(R.attr.bankColor_textIcon_primary)
                }
            }
            // The message and the button are handled outside the state branches, so any state may
            // carry them. A null value hides the view but leaves its old text in place.
            bindStatusMessage.isVisible = viewState.statusMessage != null
            viewState.statusMessage?.let { message ->
                bindStatusMessage.text = message.toCharSequence(requireContext())
            }
            buttonAction.isVisible = viewState.buttonText != null
            viewState.buttonText?.let { buttonText ->
                buttonAction.render { BankButtonView.Params.Text(buttonText) }
            }
        }
    }

    /**
     * cardId is the only field written to the Parcel, and the CREATOR below reads it back in the
     * same order.
     */
    data class BindTrustScreenParams(val cardId: String) : ScreenParams {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(cardId)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BindTrustScreenParams> = object : Parcelable.Creator<BindTrustScreenParams> {
                override fun createFromParcel(source: Parcel) =
                    BindTrustScreenParams(source.readString()!!)

                override fun newArray(size: Int): Array<BindTrustScreenParams?> = arrayOfNulls(size)
            }
        }
    }
}
