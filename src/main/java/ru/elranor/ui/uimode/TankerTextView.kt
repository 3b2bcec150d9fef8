/*
 * A text view whose background, background tint and text color come from resource holders passed
 * to a controller. The controller reads the XML attributes in init and is told to update on attach
 * and on configuration changes. Code that sets a color directly clears the text-color holder's id.
 * An internal setter lets a color be applied without clearing that id.
 */
package ru.elranor.ui.uimode

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import ru.elranor.ui.uimode.utils.BackgroundTintUiModeResource
import ru.elranor.ui.uimode.utils.BackgroundUiModeResource
import ru.elranor.ui.uimode.utils.TextColorUiModeResourceForTextView
import uimodecore.UiModeController

class TankerTextView(context: Context, attrs: AttributeSet?) :
    AppCompatTextView(context, attrs) {

    private val backgroundResource =
        BackgroundUiModeResource(this)
    private val backgroundTintResource =
        BackgroundTintUiModeResource(this)
    private val textColorResource =
        TextColorUiModeResourceForTextView(this)

    private val uiModeController = UiModeController(
        context,
        backgroundResource,
        backgroundTintResource,
        textColorResource
    ) {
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
     * Reads one attribute, the holder's attr, from the given style. If the style lacks it,
     * getResourceId returns 0, and applyResource(0) is called. Recycling the array after reading
     * releases it for reuse.
     */
    override fun setTextAppearance(resId: Int) {
        super.setTextAppearance(resId)

        // Pick up the text color attribute of the new appearance style
        val array = textColorResource.view.context.obtainStyledAttributes(
            resId,
            intArrayOf(textColorResource.attr)
        )
        textColorResource.applyResource(array.getResourceId(0, 0))
        array.recycle()
    }

    /**
     * A color set directly has no resource id, so the holder's id becomes 0 before the platform
     * setter runs. The int overload below does the same.
     */
    override fun setTextColor(colors: ColorStateList) {
        textColorResource?.resId = 0
        super.setTextColor(colors)
    }

    override fun setTextColor(color: Int) {
        textColorResource?.resId = 0
        super.setTextColor(color)
    }

    /**
     * Calls the platform setter directly and skips the overrides above, so the holder's stored id
     * is not cleared.
     */
    internal fun setDayNightTextColor(colors: ColorStateList?) {
        super.setTextColor(colors)
    }

    fun setDrawableLeft(drawableId: Int) {
    }

    fun setDrawableRight(drawableId: Int) {
    }

    override fun getResources(): Resources {
        return context.resources
    }

    fun setBackgroundRes(res: Int) {
        backgroundResource.applyResource(res)
    }

    fun setBackgroundTintRes(res: Int) {
        backgroundTintResource.applyResource(res)
    }

    fun setTextColorRes(res: Int) {
        textColorResource.applyResource(res)
    }

}
