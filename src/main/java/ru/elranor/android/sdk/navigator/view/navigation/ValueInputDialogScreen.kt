/*
 * Opens the value input dialog and sets its input arguments and its result key as fragment
 * arguments.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.view.views.valueinput.ValueInputArguments
import ru.elranor.android.sdk.navigator.view.views.valueinput.ValueInputDialogFragment
import ru.elranor.navigation.DialogFragmentScreen

internal class ValueInputDialogScreen(
    private val arguments: ValueInputArguments,
    private val resultKey: String,
) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val fragment = ValueInputDialogFragment()
        val bundle = Bundle()
        bundle.putSerializable("KEY_ARGUMENTS", arguments)
        // resultKey has a non-null type here, unlike the nullable result key in
        // ConstructorDialogScreen, so KEY_RESULT always holds a string.
        bundle.putString("KEY_RESULT", resultKey)
        fragment.arguments = bundle
        return fragment
    }

}
