package com.yandex.messaging.navigation

import android.os.Bundle
import com.yandex.messaging.navigation.MessengerFragment
import com.yandex.messaging.navigation.lib.Screen
import kotlin.reflect.KClass

/** Makes the navigation's screens of the messenger's fragments, keyed by the fragment's class. */
object ViewCreator {
    fun createScreen(fragment: KClass<out MessengerFragment<*>>, arguments: Bundle?): Screen =
        Screen(fragment.java.name, fragment.java.name, arguments)
}
