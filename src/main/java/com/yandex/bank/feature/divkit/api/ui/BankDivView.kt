/*
 * Wraps a Div2View in a FrameLayout and builds its context from a themed Context and a
 * configuration that shares this view's action handler and state-cache holder. During init it
 * pushes Standard mode and the day or night theme through Logger.applyVariable; it re-applies the
 * theme on attach and resets the mode on detach. On window attach it searches up the fragment
 * chain for a DivHost, which supplies an external action handler, and for a DivStateHost, whose
 * flow switches between Enabled and Disabled. setData registers global variables before passing
 * the parsed data to the div view.
 */
package com.yandex.bank.feature.divkit.api.ui

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.yandex.bank.core.utils.ext.view.doOnAttach
import com.yandex.bank.core.utils.ext.view.doOnDetach
import com.yandex.bank.core.utils.ext.view.findParentFragment
import com.yandex.bank.feature.divkit.internal.domain.BankDivActionHandler
import com.yandex.div.core.view2.Div2View
import common.Logger
import di.DivComponent
import di.DivComponentBuilder
import divconfig.DivConfig
import divconfig.DivConfigurationFactory
import divcontext.BankDivContext
import divdata.DivParseResult
import divhost.DivHost
import divstate.DivStateCacheHolder
import divtag.DivTag
import kotlinx.coroutines.launch
import module.DivComponentFactory
import ru.yandex.mobile.gasstations.R
import scope.viewScope
import screentag.findScreenTagInHierarchy
import statecache.StateCache
import statehost.DivStateHost
import theme.ThemeUtils

class BankDivView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val stateCacheHolder: DivStateCacheHolder

    private val theme: DivConfig.Theme

    private val divView: Div2View

    private val divContext: BankDivContext

    private val actionHandler: BankDivActionHandler

    init {
        val themedContext = ContextThemeWrapper(context, R.style.BankSdkDivKitTextStyle)
        // Passed as a function reference rather than a value, because during init the view has no
        // parent hierarchy to search.
        actionHandler = BankDivActionHandler(::findScreenTag)
        stateCacheHolder = DivStateCacheHolder()
        divContext = BankDivContext(
            themedContext,
            DivConfigurationFactory.create(context) {
                // The builder stores the same handler and holder objects, so later changes from
                // setActionHandler, the external handler and setDivStateCache reach the
                // configuration.
                actionHandler = this@BankDivView.actionHandler
                stateCacheHolder = this@BankDivView.stateCacheHolder
                this
            }
        )

        divView = Div2View(divContext)
        addView(divView)

        // The theme is read once at construction, and doOnAttach reuses the stored value, so a
        // night-mode change after construction is not picked up.
        theme = when (ThemeUtils.isNightMode(context)) {
            true -> DivConfig.Theme.Dark
            false -> DivConfig.Theme.Light
        }

        Logger.applyVariable(divContext, DivConfig.Mode.Standard)
        Logger.applyVariable(divContext, theme)
        doOnAttach {
            Logger.applyVariable(divContext, theme)
        }
        doOnDetach {
            Logger.applyVariable(divContext, DivConfig.Mode.Standard)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val parentFragment = findParentFragment()
        if (parentFragment != null) {
            // Nearest fragment in the chain that is a DivHost, otherwise the activity
            var fragment: Fragment? = parentFragment
            while (fragment != null && fragment !is DivHost) {
                fragment = fragment.parentFragment
            }
            // When no fragment in the chain is a DivHost, the loop ends on null and the activity
            // is cast instead; a non-host activity gives no config, and the external handler stays
            // unset.
            val host = (fragment ?: parentFragment.activity) as? DivHost
            val config = host?.divHostConfig()
            if (config != null) {
                val builder = DivComponentBuilder()
                builder.dependencies = config
                if (builder.module == null) {
                    builder.module = DivComponentFactory()
                }
                val component = DivComponent(builder.module, config)
                actionHandler.externalHandler = component.externalHandlerProvider.get()
            }
        }
        // Uses parentFragment as captured before launch; each Boolean the flow emits becomes
        // Enabled (true) or Disabled (false).
        viewScope().launch {
            if (parentFragment == null) return@launch
            // Nearest fragment in the chain that is a DivStateHost, otherwise the activity
            var fragment: Fragment? = parentFragment
            while (fragment != null && fragment !is DivStateHost) {
                fragment = fragment.parentFragment
            }
            val host = (fragment ?: parentFragment.activity) as? DivStateHost ?: return@launch
            val states = host.stateFlow() ?: return@launch
            states.collect { enabled ->
                Logger.applyVariable(
                    divContext,
                    when (enabled) {
                        true -> DivConfig.State.Enabled
                        false -> DivConfig.State.Disabled
                    }
                )
            }
        }
    }

    /**
     * Reports the missing tag, then returns a placeholder, so callers always get a string.
     */
    private fun findScreenTag(): String =
        findScreenTagInHierarchy() ?: run {
            Logger.reportError("There is no screen_tag in view hierarchy")
            "<no screen tag>"
        }

    fun setActionHandler(handler: (uri: Uri) -> Boolean) {
        actionHandler.handler = handler
    }

    fun setData(data: DivParseResult) {
        // Only variables stored under VARIABLES_KEY are registered; if that key is absent,
        // registration is skipped.
        data.variables[BankDivContext.VARIABLES_KEY]?.forEach { variable ->
            val controller = divContext.globalVariableController
            val name = variable.name
            // A variable reaches the controller only when this name check, done while synchronized
            // on controller.d, finds the name absent.
            val contains = synchronized(controller.d) {
                controller.d.contains(name)
            }
            if (!contains) {
                divContext.globalVariableController.a(variable)
            }
        }
        val divData = data.divData
        divView.C(divData, DivTag(divData.a))
    }

    fun setDivStateCache(divStateCache: StateCache) {
        // Replaces the cache inside the holder that the configuration shares, so no new
        // configuration is built.
        stateCacheHolder.cache = divStateCache
    }
}
