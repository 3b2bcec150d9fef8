/*
 * A switch whose off and on colors come from two theme attributes read by a controller. The
 * controller reads the XML attributes in init and is told to update on attach and on configuration
 * changes. Each time, it redraws the switch.
 */
package ru.elranor.ui.uimode

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.AttributeSet
import resources.ColorResolver
import ru.elranor.ui.TankerSwitchView
import ru.yandex.mobile.gasstations.R
import uimodecore.UiModeController
import uimodecore.UiModeResource

class TankerUiSwitchView(context: Context, attrs: AttributeSet?) :
    TankerSwitchView(context, attrs) {

    /**
     * Each resource turns the value it is given into a color with ColorResolver and stores it in
     * colorOff or colorOn. The update callback calls invalidate so the switch is redrawn with
     * those colors.
     */
    private val uiModeController = UiModeController(
        context,
        UiModeResource(
            R.attr.colorOff
        ) { colorValue ->
            colorOff = ColorResolver.getColor(context, colorValue)
        },
        UiModeResource(
            R.attr.colorOn
        ) { colorValue ->
            colorOn = ColorResolver.getColor(context, colorValue)
        },
        onUpdate = {
            invalidate()
        }
    )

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

    override fun getResources(): Resources {
        return context.resources
    }

}
