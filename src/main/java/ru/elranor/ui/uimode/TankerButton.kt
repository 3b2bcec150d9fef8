/*
 * A button whose background and text color come from two resource holders passed to a controller.
 * The controller reads the XML attributes at construction and is told to update after every
 * configuration change.
 */
package ru.elranor.ui.uimode

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import ru.elranor.ui.uimode.utils.BackgroundUiModeResource
import ru.elranor.ui.uimode.utils.TextColorUiModeResource
import uimodecore.UiModeController

class TankerButton(
    context: Context,
    attrs: AttributeSet?
) : AppCompatButton(context, attrs) {

    private val backgroundResource = BackgroundUiModeResource(this)
    private val textColorResource = TextColorUiModeResource(this)

    /**
     * The trailing empty lambda is the controller's last, callback argument, so nothing extra runs
     * on update for this button.
     */
    private val uiModeController = UiModeController(
        context,
        backgroundResource,
        textColorResource
    ) {
    }

    init {
        uiModeController.readAttributes(attrs)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        uiModeController.update()
    }

}
