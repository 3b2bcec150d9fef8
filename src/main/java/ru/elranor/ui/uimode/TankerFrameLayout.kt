/*
 * A frame layout whose background and background tint come from resource holders passed to a
 * controller. The controller reads the XML attributes in init and is told to update on attach and
 * on every configuration change. Tint values set in code are stored in the shared
 * backgroundTintData and applied from there.
 */
package ru.elranor.ui.uimode

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import ru.elranor.ui.uimode.utils.BackgroundTintUiModeResource
import ru.elranor.ui.uimode.utils.BackgroundUiModeResource
import uimodecore.BackgroundTintData
import uimodecore.BackgroundTintHost
import uimodecore.UiModeController

open class TankerFrameLayout(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs, 0), BackgroundTintHost {

    /**
     * This property is open, so a subclass can replace the callback. The controller gets a lambda
     * that reads onUpdate when it runs, not when the base class is built, so the subclass value is
     * the one called.
     */
    open val onUpdate: () -> Unit = {}

    private val backgroundResource = BackgroundUiModeResource(this)
    private val backgroundTintResource = BackgroundTintUiModeResource(this)

    private val uiModeController = UiModeController(
        context,
        backgroundResource,
        backgroundTintResource,
        onUpdate = { onUpdate() }
    )

    override var backgroundTintData: BackgroundTintData = BackgroundTintData()

    /**
     * The getter and setter read and write the shared backgroundTintData, and the setter applies
     * the tint at once. supportBackgroundTintMode below works the same way for the mode.
     */
    open var supportBackgroundTintList: ColorStateList?
        get() = backgroundTintData?.tintList
        set(value) {
            backgroundTintData?.let {
                it.tintList = value
                it.applyTint()
            }
        }

    open var supportBackgroundTintMode: PorterDuff.Mode?
        get() = backgroundTintData?.tintMode
        set(value) {
            backgroundTintData?.let {
                it.tintMode = value
                it.applyTint()
            }
        }

    init {
        uiModeController.readAttributes(attrs)
    }

    /**
     * Marked final so a subclass cannot drop the controller update that runs on attach.
     */
    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        uiModeController.update()
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        uiModeController.update()
    }

    /**
     * Passes the drawable to the setBackground overload that takes a callback, with the platform
     * setter as that callback. That overload has a different signature, so this override does not
     * call itself.
     */
    override fun setBackground(background: Drawable?) {
        setBackground(background) {
            super.setBackground(it)
        }
    }

    /**
     * Reads resources from the context on every call instead of using the copy View took at
     * construction.
     */
    override fun getResources(): Resources {
        return context.resources
    }

    fun setBackgroundRes(res: Int) {
        backgroundResource.applyResource(res)
    }

    fun setBackgroundTintRes(res: Int) {
        backgroundTintResource.applyResource(res)
    }

}
