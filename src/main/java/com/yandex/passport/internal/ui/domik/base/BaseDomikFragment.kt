package com.yandex.passport.internal.ui.domik.base

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.di.ComponentProvider
import com.yandex.passport.internal.di.component.DomikComponent
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.flags.FlagRepository
import com.yandex.passport.internal.ui.ErrorMapper
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.legacy.UiUtil

/**
 * A sign-in screen hosted by the sign-in activity: it gets its track from its arguments, its
 * model from [createViewModel], and shows the model's progress and errors.
 */
abstract class BaseDomikFragment<V : BaseDomikViewModel, T : BaseTrack> : Fragment() {

    lateinit var viewModel: V
    lateinit var currentTrack: T
    lateinit var statefulReporter: DomikStatefulReporter
    lateinit var flagRepository: FlagRepository
    val eventReporter = EventReporter()

    /** The model whose progress the screen's buttons follow. */
    val commonViewModel: BaseDomikViewModel get() = viewModel

    abstract fun createViewModel(component: PassportProcessGlobalComponent): V

    /** Codes shown beside the screen's field; the others come up as a message over the screen. */
    abstract fun isFieldErrorSupported(errorCode: String): Boolean

    abstract fun getScreenId(): DomikStatefulReporter.Screen

    open fun reportScreenOpen() = statefulReporter.reportScreenShown(getScreenId(), emptyMap())

    /** The sign-in's shared parts: the host activity's component. */
    val domikComponent: DomikComponent get() = ViewModelProvider(requireActivity())[DomikComponent::class.java]

    /** The same shared parts, by the name a screen's layout and router calls come under. */
    val domikHost: DomikComponent get() = domikComponent

    /** The text that explains the screen, where the screen keeps one. */
    var textMessage: TextView? = null

    val rootView: View? get() = view

    /** Codes the screen shows itself, through [showError] with the mapper. */
    open fun isErrorHandled(errorCode: String) = false

    open fun showError(errorMapper: ErrorMapper, code: String) = Unit

    open fun hidePasswordError() = hideError()

    /** The screen's main button. */
    val submitButton: Button get() = requireView().findViewById(R.id.button_next)

    /** The text that explains the screen's field, where the layout has one. */
    val editHelper: TextView? get() = view?.findViewById(R.id.text_message)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A screen's own options (a registration's skip) go in the sign-in's action bar.
        @Suppress("DEPRECATION")
        setHasOptionsMenu(true)
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        currentTrack = requireArguments().getParcelable<BaseTrack>(KEY_TRACK) as T
        statefulReporter = domikComponent.statefulReporter
        val component = ComponentProvider.getPassportProcessGlobalComponent()
        flagRepository = component.flagRepository
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <M : ViewModel> create(modelClass: Class<M>): M = createViewModel(component) as M
        }
        viewModel = ViewModelProvider(this, factory)[ViewModel::class.java.name, BaseDomikViewModel::class.java] as V
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) reportScreenOpen()
        viewModel.errors.observe(viewLifecycleOwner) { showError(it) }
    }

    /** Progress on: the screen's main button waits. */
    open fun setButtonsEnabled(enabled: Boolean) {
        view?.findViewById<View>(R.id.button_next)?.isEnabled = !enabled
    }

    fun showError(error: EventError) {
        if (isErrorHandled(error.errorCode)) return showError(viewModel.errorMapper, error.errorCode)
        val text = getString(viewModel.errorMapper.errorText(error.errorCode))
        val field = view?.findViewById<TextView>(R.id.text_error)
        if (field != null && isFieldErrorSupported(error.errorCode)) {
            field.text = text
            field.visibility = View.VISIBLE
        } else {
            Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()
        }
    }

    /** The screen's field changed: the error of the last try goes. */
    fun refreshSubmitButton() = hideError()

    fun hideError() {
        view?.findViewById<View>(R.id.text_error)?.visibility = View.GONE
    }

    /** The user turned from typing to another way in: the keyboard and the field's error go. */
    @Suppress("UNUSED_PARAMETER")
    fun trackSelectedWithHint(showHint: Boolean, requestHint: Boolean) {
        view?.let { UiUtil.hideSoftKeyboard(it) }
        hideError()
    }

    companion object {
        const val KEY_TRACK = "track"

        fun baseNewInstance(track: BaseTrack, create: () -> Fragment): Fragment =
            create().apply { arguments = bundleOf(KEY_TRACK to track) }
    }
}
