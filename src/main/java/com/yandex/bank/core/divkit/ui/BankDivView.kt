/*
 * Renders DivKit data inside a FrameLayout that owns a single Div2View built on a themed
 * Div2Context. The context's action handler keeps a reference to this view and reads actionHandler
 * each time an action fires, so setActionHandler can be called after construction. Colors are
 * chosen once from the context's dark-theme flag. setData declares that theme's global variables
 * before it renders.
 */
package com.yandex.bank.core.divkit.ui

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import com.yandex.bank.core.utils.ext.view.applyInsets
import com.yandex.div.DivDataTag
import com.yandex.div.core.Div2Context
import com.yandex.div.core.view2.Div2View
import divdata.BankDivData
import divkit.BankDivConfigurationFactory
import divkit.BankDivTheme
import ru.yandex.mobile.gasstations.R
import theming.applyTheme
import uiutils.isDarkTheme

/**
 * CustomView для рендеринга дива
 */
class BankDivView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs, DEFAULT_VALUE) {

    /**
     * The text style is applied through the ContextThemeWrapper, and the action handler is bound
     * to this view rather than to a handler value. That way a later setActionHandler call still
     * takes effect.
     */
    private val divContext = Div2Context(
        ContextThemeWrapper(context, R.style.BankSdkDivKitTextStyle),
        BankDivConfigurationFactory.create(context) {
            actionHandler(BankDivViewActionHandler(this@BankDivView))
        }
    )
    private val divView: Div2View = Div2View(divContext).also { addView(it) }
    /**
     * This is fixed at construction, so a later theme switch does not change the colors. It also
     * picks which themeVariables entry setData declares.
     */
    private val styleMode: BankDivTheme.Colors = when (context.isDarkTheme()) {
        true -> BankDivTheme.Colors.Dark
        false -> BankDivTheme.Colors.Light
    }

    internal var actionHandler: ((Uri) -> Boolean)? = null

    init {
        divContext.applyTheme(BankDivTheme.Text.Default)
        divContext.applyTheme(styleMode)
        applyInsets { systemBars() }
    }

    /**
     * Объявляет ещё не объявленные глобальные переменные текущей темы и рендерит данные
     *
     * @param data данные для рендеринга
     */
    fun setData(data: BankDivData) {
        // If the data has no entry for this theme's key, no variables are declared and the data is
        // still rendered.
        data.themeVariables[styleMode.key]?.forEach { variable ->
            val controller = divContext.globalVariableController
            // A variable that is already declared is skipped, so calling setData again does not
            // declare it twice.
            if (!controller.isDeclared(variable.name)) {
                controller.declare(variable)
            }
        }
        val divData = data.divData
        // The data's logId is used as the DivDataTag.
        divView.setData(divData, DivDataTag(divData.logId))
    }

    fun setActionHandler(handler: (Uri) -> Boolean) {
        actionHandler = handler
    }

    private companion object {
        const val DEFAULT_VALUE = 0
    }
}
