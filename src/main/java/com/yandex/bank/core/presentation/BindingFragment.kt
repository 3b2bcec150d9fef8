/*
 * Base for screens that inflate a view binding and report screen settings (colors, corner radius,
 * enabled flag, display mode) to enclosing hosts. onCreateView stores the binding from the
 * subclass's createBinding, and onDestroyView marks it destroyed; reading it afterward logs an
 * error but still returns the last instance. Setters store a value, then notify the nearest host
 * of the matching callback interface, searched through parent fragments and then the activity;
 * with no host the call does nothing.
 */
package com.yandex.bank.core.presentation

import logging.Logger
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.yandex.bank.core.utils.ColorModel
import androidx.viewbinding.ViewBinding
import navigation.Router
import kotlin.LazyThreadSafetyMode
import ru.yandex.mobile.gasstations.R

abstract class BindingFragment<VB : ViewBinding>(
    enabled: Boolean? = null,
    cornerRadius: Int? = null,
    colorModel: ColorModel? = null,
    displayMode: FragmentConfig? = null
) : BaseThemeFragment(), ColorsProvider, DisplayProvider, FragmentSettings, ScreenSettings, CornerProvider,
    EnabledProvider {

    /**
     * Reset in onCreateView, so a recreated view clears the flag.
     */
    private var viewDestroyed: Boolean = false

    /**
     * Assigned only in onCreateView; reading it before the first view creation throws, because
     * lateinit is uninitialized.
     */
    private lateinit var _binding: VB
    val fragmentBinding: VB
        get() {
            if (viewDestroyed) {
                Logger.e(
                    "Getting binding when fragment view was destroyed",
                    IllegalStateException(""),
                    "Screen tag: ${_binding.root.screenTag}"
                )
            }

            return _binding
        }

    /** The same binding as [fragmentBinding], under the name the screens read it by. */
    val binding: VB get() = fragmentBinding

    /** Whether the screen's content is shown: a screen reader skips it while it is not (a skeleton stands for it). */
    fun setContentShown(shown: Boolean) {
        // Does nothing while there is no view, before onCreateView or after the view is destroyed.
        view?.importantForAccessibility =
            if (shown) View.IMPORTANT_FOR_ACCESSIBILITY_AUTO else View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
    }

    fun requireBinding(): VB = fragmentBinding

    /**
     * Resolved once, on first access; fails with the interface's simple name when neither a parent
     * fragment nor the activity provides a router.
     */
    val router: Router by lazy(LazyThreadSafetyMode.NONE) {
        (generateSequence(this as Fragment) { it.parentFragment }
            .firstOrNull { it is RouterProvider } as? RouterProvider
            ?: activity as? RouterProvider
            ?: error("No ${RouterProvider::class.java.simpleName} found")).router
    }

    private var optionalColor: Int? = null
    /**
     * Null constructor arguments fall back to defaults: for example, passing cornerRadius = null
     * makes getCornerRadius return 16, and enabled becomes true.
     */
    private var enabled: Boolean = enabled ?: true
    private var dismissable: Boolean = true
    private var cornerRadius = cornerRadius ?: 16
    private var primaryColorModel = ColorState(colorModel ?: ColorModel.Attr(R.attr.bankColor_background_primary))
    private var secondaryColorModel = ColorState(ColorModel.Attr(R.attr.bankColor_background_primary))
    private var displayMode: FragmentConfig = displayMode ?: FragmentConfig.Default

    override fun isCancelable(): Boolean = true

    override fun getSecondaryColorModel(): ColorState = this.secondaryColorModel

    override fun getOptionalColor(): Int? = this.optionalColor

    override fun getPrimaryColorModel(): ColorState = this.primaryColorModel

    override fun getDisplayMode(): FragmentConfig = this.displayMode

    override fun isDismissable(): Boolean = this.dismissable

    override fun getCornerRadius() = this.cornerRadius

    override fun isEnabled(): Boolean = enabled

    /**
     * Both this setter and setEnabled go through notifyHost, so a host learns of an enabled change
     * only through its optional-color callback.
     */
    fun setOptionalColor(color: Int?) {
        optionalColor = color
        notifyHost()
    }

    /**
     * The primary and secondary colors each notify their own host interface, not the
     * optional-color host.
     */
    fun setPrimaryColorModel(value: ColorState) {
        this.primaryColorModel = value
        (generateSequence(this as Fragment) { it.parentFragment }
            .firstOrNull { it is PrimaryColorHost } as? PrimaryColorHost ?: activity as? PrimaryColorHost)
            ?.onPrimaryColorChanged()
    }

    fun setSecondaryColorModel(value: ColorState) {
        this.secondaryColorModel = value
        (generateSequence(this as Fragment) { it.parentFragment }
            .firstOrNull { it is SecondaryColorHost } as? SecondaryColorHost ?: activity as? SecondaryColorHost)
            ?.onSecondaryColorChanged()
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        notifyHost()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A fresh binding is created on each view creation and replaces the previous one.
        _binding = createBinding(inflater, container)
        viewDestroyed = false
        return _binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewDestroyed = true
    }

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    fun notifyHost() {
        (generateSequence(this as Fragment) { it.parentFragment }
            .firstOrNull { it is OptionalColorHost } as? OptionalColorHost ?: activity as? OptionalColorHost)
            ?.onOptionalColorChanged()
    }

    /**
     * Универсальный хелпер для показа диалогов.
     * Диалог закрывается, когда view фрагмента уходит в onPause.
     */
    fun AlertDialog.Builder.showAlertDialog() {
        // Must be called while the fragment's view exists, since viewLifecycleOwner is read here;
        // the observer is tied to the view's lifecycle, not the fragment's.
        val dialog = this.show()
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onPause(owner: LifecycleOwner) {
                dialog.dismiss()
            }
        })
    }
}
