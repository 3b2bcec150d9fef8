/*
 * A navigation screen that can be serialized and builds the DialogFragment it shows.
 */
package ru.elranor.navigation

import androidx.fragment.app.DialogFragment
import navigator.Screen
import java.io.Serializable

interface DialogFragmentScreen : Screen, Serializable {
    fun createFragment(): DialogFragment
}
