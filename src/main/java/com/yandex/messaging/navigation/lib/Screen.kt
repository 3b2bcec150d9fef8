package com.yandex.messaging.navigation.lib

import android.os.Bundle
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One screen of the messenger activity: its key, the class of its messenger fragment and its arguments. */
@Parcelize
class Screen(val key: String, val className: String, val arguments: Bundle?) : Parcelable {
    val name: String get() = key

    val fragmentClass: String get() = className
}

/**
 * How a navigation treats the back stack: [CLEAR_TASK] keeps only the screens that the navigation names, [REPLACE]
 * puts the screen in place of the current one.
 */
enum class NavFlag { CLEAR_TASK, REPLACE }
