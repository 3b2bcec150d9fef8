/*
 * An image view whose image, background and image tint come from three resource holders passed to
 * a controller. The controller reads the XML attributes in init and is told to update on attach
 * and on configuration changes. The setter methods at the end pass a resource id to the matching
 * holder.
 */
package ru.elranor.ui.uimode

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import java.util.Objects
import ru.elranor.ui.uimode.utils.BackgroundUiModeResource
import ru.elranor.ui.uimode.utils.ImageTintUiModeResource
import ru.elranor.ui.uimode.utils.ImageUiModeResource
import uimodecore.UiModeController

open class TankerImageView(context: Context, attrs: AttributeSet?) :
        AppCompatImageView(context, attrs) {

    private val imageResource = ImageUiModeResource(this)
    private val backgroundResource = BackgroundUiModeResource(this)
    private val tintResource = ImageTintUiModeResource(this)

    private val uiModeController = UiModeController(
        context,
        backgroundResource,
        imageResource,
        tintResource,
        onUpdate = {
            Objects.requireNonNull(this)
        }
    )

    init {
        uiModeController.readAttributes(attrs)
    }

    /**
     * Final, so every subclass keeps the controller update on attach.
     */
    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        uiModeController.update()
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        uiModeController.update()
    }

    override fun getResources(): Resources {
        return context.resources
    }

    /**
     * Sets the stored image id to 0 because a bitmap has no resource. After setImageResource(5),
     * the id is 5. After a later setImageBitmap, it is 0 again.
     */
    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        imageResource.resId = 0
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        imageResource.resId = resId
    }

    /**
     * Each of these setters passes the id to its holder's applyResource and does not call the
     * platform setter directly.
     */
    fun setBackgroundRes(res: Int) {
        backgroundResource.applyResource(res)
    }

    fun setImageRes(res: Int) {
        imageResource.applyResource(res)
    }

    fun setTintRes(res: Int) {
        tintResource.applyResource(res)
    }

}
