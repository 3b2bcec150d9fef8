/*
 * Adapts an EditTextPreference to integer text: input is parsed to an Int, with null or blank text
 * standing for -1, and the value -1 is turned back into null text.
 */
package com.yandex.plus.home.configuration.impl.presentation.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.EditTextPreference
import com.yandex.passport.R
import handlers.PreferenceHandlers

/**
 * EditTextPreference which stores int rather than string.
 */
public class IntEditTextPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.editTextPreferenceStyle
) : EditTextPreference(context, attrs, defStyle) {

    init {
        N0 = PreferenceHandlers.intEditTextHandler
    }

    /**
     * Non-numeric text makes toInt throw NumberFormatException. For example, "7" passes 7 to F,
     * and "  " passes -1.
     */
    override fun G(valueString: String?): Boolean {
        // blank input is stored as -1
        val value = if (valueString.isNullOrBlank()) null else valueString
        return F(value?.toInt() ?: -1)
    }

    override fun l(value: String?): String =
        k(-1).toString()

    override fun O(value: String?) {
        val defaultValue = -1
        val safeValue = if (value.isNullOrBlank()) null else value
        val parsedValue = safeValue?.toInt() ?: defaultValue
        // "-1" and blank text both reach super.O as null, while "12" is passed on unchanged.
        super.O(if (parsedValue == defaultValue) null else safeValue)
    }
}
