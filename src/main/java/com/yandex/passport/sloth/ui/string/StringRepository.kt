/*
 * Maps the texts of a session's screen to Android string resources and resolves them through the
 * Context it is given.
 */
package com.yandex.passport.sloth.ui.string

import android.content.Context
import com.yandex.passport.R

/** The texts a session's screen shows. */
enum class SlothString(val resId: Int) {
    ERROR_CONNECTION_LOST(R.string.passport_error_network),
    ERROR_404(R.string.passport_sloth_error_404),
    ERROR_UNEXPECTED(R.string.passport_error_unknown),
    BACK_BUTTON(R.string.passport_sloth_back),
}

typealias SlothStringRepository = StringRepository

class StringRepository(private val context: Context) {
    /**
     * The context's configuration picks which variant of the resource is returned.
     */
    fun getString(string: SlothString): String = context.getString(string.resId)
}
