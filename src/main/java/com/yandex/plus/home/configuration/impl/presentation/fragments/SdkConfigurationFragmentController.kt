/*
 * Finds three preferences of the given fragment by keys read from string resources and casts each
 * to the type the screen expects. It then gives each one a summary provider built from a summary
 * string resource. The fragment's preference hierarchy must exist before these properties are
 * read. A key with no preference, or a preference of another type, makes the cast throw.
 */
package com.yandex.plus.home.configuration.impl.presentation.fragments

import androidx.annotation.StringRes
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import base.BaseConfigurationFragment
import com.yandex.plus.home.configuration.impl.presentation.preferences.IntEditTextPreference
import com.yandex.xplat.xflags.ValueSummaryProvider
import delegates.ViewBindingDelegate
import ru.yandex.mobile.gasstations.R

class SdkConfigurationFragmentController(private val fragment: BaseConfigurationFragment) {

    val plusHomeBaseUrlPreference: EditTextPreference by ViewBindingDelegate {
        fragment.findPreference<Preference>(fragment.getString(R.string.plus_sdk_config_plus_home_base_url_key)) as EditTextPreference
    }

    val readyMessageTimeoutPreference: IntEditTextPreference by ViewBindingDelegate {
        fragment.findPreference<Preference>(fragment.getString(R.string.plus_sdk_config_ready_message_timeout_key)) as IntEditTextPreference
    }

    val animationDurationPreference: IntEditTextPreference by ViewBindingDelegate {
        fragment.findPreference<Preference>(fragment.getString(R.string.plus_sdk_config_animation_duration_key)) as IntEditTextPreference
    }

    /**
     * Each call replaces all three summary providers. The fragment calls this once, right after
     * the base preference setup.
     */
    fun updateSummaries() {
        plusHomeBaseUrlPreference.summaryProvider = getSummary(R.string.plus_sdk_config_plus_home_base_url_summary)
        readyMessageTimeoutPreference.summaryProvider = getSummary(R.string.plus_sdk_config_ready_message_timeout_summary)
        animationDurationPreference.summaryProvider = getSummary(R.string.plus_sdk_config_animation_duration_summary)
    }

    /**
     * The resource string is read on every call and a new provider wraps it; how the value goes
     * into the summary is up to ValueSummaryProvider.
     */
    fun getSummary(@StringRes summaryResId: Int): ValueSummaryProvider {
        val summary = fragment.getString(summaryResId)
        return ValueSummaryProvider(summary)
    }
}
