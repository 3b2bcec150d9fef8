/*
 * Creates the charity dialog and gives it the page URL as a fragment argument.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.view.views.charity.CharityFragmentDialog
import ru.elranor.navigation.DialogFragmentScreen

internal class CharityScreen(private val url: String) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val dialog = CharityFragmentDialog()
        val bundle = Bundle()
        // String is Serializable, so the URL is stored as a serializable entry under KEY_URL.
        bundle.putSerializable("KEY_URL", url)
        dialog.arguments = bundle
        return dialog
    }

}
