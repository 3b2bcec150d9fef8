/*
 * A linear layout that uses the same background and background-tint controller setup as the frame
 * layout. The controller reads the XML attributes in init and is told to update on attach and on
 * configuration changes. Tint list and mode set in code go into the shared backgroundTintData and
 * are applied at once.
 */
package ru.elranor.ui.uimode

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.LinearLayout
import ru.elranor.ui.uimode.utils.BackgroundTintUiModeResource
import ru.elranor.ui.uimode.utils.BackgroundUiModeResource
import uimodecore.BackgroundTintData
import uimodecore.BackgroundTintHost
import uimodecore.UiModeController

class TankerLinearLayout(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs), BackgroundTintHost {

    /**
     * Neither the property nor the class is open, so the callback the controller calls is always
     * this empty lambda.
     */
    val onUpdate: () -> Unit = {}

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
     * Writing either tint property stores the value in backgroundTintData and then calls
     * applyTint. Reading returns what is stored there.
     */
    var supportBackgroundTintList: ColorStateList?
        get() = backgroundTintData?.tintList
        set(value) {
            backgroundTintData?.let {
                it.tintList = value
                it.applyTint()
            }
        }

    var supportBackgroundTintMode: PorterDuff.Mode?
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

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        uiModeController.update()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        uiModeController.update()
    }

    /**
     * Sends the drawable through the callback overload of setBackground, passing the platform
     * setter as the callback. Because the signature differs, this override does not recurse.
     */
    override fun setBackground(background: Drawable?) {
        setBackground(background) {
            super.setBackground(it)
        }
    }

    /**
     * Reads resources from the current context rather than from the copy View kept at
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
