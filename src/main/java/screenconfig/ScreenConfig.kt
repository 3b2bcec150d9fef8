package screenconfig

import android.view.View

/** Whether a screen's content needs the second factor before it is shown. */
enum class SecondFactorMode { Required, Optional }

/** A screen that a [ConfigHost] configures: its second-factor mode and its shared-element views. */
interface FragmentConfigProvider {
    var secondFactorMode: SecondFactorMode

    fun getSharedElementViews(): Map<String, View>

    fun onConfigurationApplied()
}

/** The parent (a fragment or the activity) that applies a screen's configuration. */
interface ConfigHost {
    fun configure(provider: FragmentConfigProvider)
}
