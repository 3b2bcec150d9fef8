package com.yandex.bank.core.mvp

import logging.Logger
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.yandex.bank.core.presentation.BindingFragment
import com.yandex.bank.core.utils.ColorModel
import statusbar.StatusBarStyle
import transitions.SideEffectHandler
import com.yandex.bank.core.presentation.FragmentConfig
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import com.yandex.bank.core.design.design.utils.ViewUtils

/**
 * Базовый класс fragment, который позволяет подписать на изменения состояния и побочные эффекты.
 *
 * Подписка выполняется в lifecycleScope вьюхи, а отрисовка состояния — в наследнике [BaseMvvmFragment] через [render].
 *
 * @param VS view model state - состояние, отображаемое во вьюхе
 * @param VM view model
 */
abstract class BaseMvvmFragment<
    VB : androidx.viewbinding.ViewBinding,
    VS : Any,
    VM : BaseViewModel<VS, *>>(
    dismissable: Boolean? = null,
    cornerRadius: Int? = null,
    secondaryColorModel: ColorModel? = null,
    fragmentConfig: FragmentConfig? = null,
    private val viewModelClass: Class<VM>
) : BindingFragment<VB>(dismissable, cornerRadius, secondaryColorModel, displayMode = fragmentConfig),
    ViewModelProvider.Factory {

    /**
     * NONE mode, so read only from the main thread. The fragment is its own factory, so
     * createViewModel runs only when the store holds no instance yet.
     */
    val viewModel: VM by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this, this)[viewModelClass]
    }

    /** This screen's view model, as the type the caller names. */
    inline fun <reified T : VM> viewModelOf(): T = viewModel as T

    /** A screen that is a [SideEffectHandler] handles its side effects there. */
    open fun consumeSideEffect(sideEffect: SideEffect) {
        (this as? SideEffectHandler)?.handleSideEffect(sideEffect)
    }

    /** The status bar's look this screen set last. */
    var currentStatusBarStyle: StatusBarStyle = StatusBarStyle(ColorModel.Attr(ru.yandex.mobile.gasstations.R.attr.bankColor_background_primary))
        private set

    /** Colours the host window's status bar as [style] says. */
    fun updateStatusBar(style: StatusBarStyle) {
        currentStatusBarStyle = style
        activity?.window?.statusBarColor = style.color.resolveColor(requireContext())
    }

    abstract fun render(state: VS)

    abstract fun createViewModel(): VM

    /**
     * Safe cast only while createViewModel returns an instance of viewModelClass, the class this
     * fragment requests.
     */
    @Suppress("UNCHECKED_CAST")
    final override fun <T : ViewModel> create(modelClass: Class<T>): T = createViewModel() as T

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return super.onCreateView(inflater, container, savedInstanceState).apply {
            // A missing fragment tag is logged and replaced with a placeholder, so the root view
            // is always tagged.
            setTag(
                ru.yandex.mobile.gasstations.R.id.bank_sdk_screen_tag_id,
                this@BaseMvvmFragment.tag ?: "<no tag>".also {
                    Logger.error(
                        message = "There is no tag for fragment",
                        data = "Fragment name: ${this@BaseMvvmFragment.javaClass.name}"
                    )
                }
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view lifecycle scope stops collection when the view is destroyed, even while the
        // fragment lives on.
        with(viewLifecycleOwner) {
            lifecycleScope.launch {
                viewModel.viewStates.collect { state ->
                    render(state)
                }
            }
            // Each collect suspends until cancelled, so side effects need their own coroutine.
            lifecycleScope.launch {
                viewModel.sideEffects.collect { sideEffect ->
                    consumeSideEffect(sideEffect)
                }
            }
        }

        // A view given by the fragment is handled after layout, otherwise the root view is handled right away
        (this as? ViewProvider)?.provideView()?.let { providedView ->
            providedView.post(ViewRunnable(providedView, 0))
        } ?: run {
            this.view?.let { ViewUtils.hideKeyboard(it) }
        }
    }
}
