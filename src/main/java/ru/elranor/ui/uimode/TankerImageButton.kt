/*
 * An image button whose background and image come from resource holders passed to a controller.
 * The controller reads the XML attributes in init and is told to update on attach and on
 * configuration changes.
 */
package ru.elranor.ui.uimode

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import ru.elranor.ui.uimode.utils.BackgroundUiModeResource
import ru.elranor.ui.uimode.utils.ImageButtonUiModeResource
import uimodecore.UiModeController

class TankerImageButton(
    context: Context,
    attrs: AttributeSet?
) : AppCompatImageButton(context, attrs) {

    private val backgroundResource = BackgroundUiModeResource(this)
    private val imageResource = ImageButtonUiModeResource(this)

    private val uiModeController = UiModeController(
        context,
        backgroundResource,
        imageResource
    ) {
    }

    init {
        uiModeController.readAttributes(attrs)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        uiModeController.update()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        uiModeController.update()
    }

    /**
     * Keeps the image holder's id in line with what is shown. A bitmap has no resource, so the id
     * becomes 0. setImageResource below stores the id it was given.
     */
    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        imageResource.resId = 0
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        imageResource.resId = resId
    }

}
