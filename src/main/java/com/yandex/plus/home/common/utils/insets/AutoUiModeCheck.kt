/*
 * Returns true when the configuration's uiMode, masked to its night bits, says night mode is on.
 */
package com.yandex.plus.home.common.utils.insets

import android.content.res.Configuration
import android.content.res.Resources

internal object AutoUiModeCheck : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        return resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }
}
