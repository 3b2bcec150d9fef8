package screenconfig

import android.view.View
import java.util.WeakHashMap

/** Whether a screen's content needs the second factor before it is shown. */
enum class SecondFactorMode { Required, Optional }

/** A screen that a [ConfigHost] configures: its second-factor mode and its shared-element views. */
interface FragmentConfigProvider {
    /** Kept here for each screen (Required until set), so a screen needs no field of its own. */
    var secondFactorMode: SecondFactorMode
        get() = secondFactorModes[this] ?: SecondFactorMode.Required
        set(value) {
            secondFactorModes[this] = value
        }

    fun getSharedElementViews(): Map<String, View>

    fun onConfigurationApplied()
}

/** The parent (a fragment or the activity) that applies a screen's configuration. */
interface ConfigHost {
    fun configure(provider: FragmentConfigProvider)
}

private val secondFactorModes = WeakHashMap<FragmentConfigProvider, SecondFactorMode>()
