/*
 * Creates the landing dialog and stores the URL to show as a string argument under KEY_URL.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.view.views.landing.LandingFragmentDialog
import ru.elranor.navigation.DialogFragmentScreen

internal class LandingFragmentScreen(private val url: String) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val dialog = LandingFragmentDialog()
        val bundle = Bundle()
        // Bundle arguments stay with the fragment when Android recreates it, but this screen's url
        // field does not.
        bundle.putString("KEY_URL", url)
        dialog.arguments = bundle
        return dialog
    }

}
