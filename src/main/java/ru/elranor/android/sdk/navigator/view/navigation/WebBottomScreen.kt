/*
 * Opens a bottom web dialog for a URL with an optional title, both stored as string arguments.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.view.views.web.TankerBottomWebDialogFragment
import ru.elranor.navigation.DialogFragmentScreen

class WebBottomScreen @JvmOverloads constructor(
    private val url: String,
    private val title: String? = null,
) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val fragment = TankerBottomWebDialogFragment()
        val bundle = Bundle()
        bundle.putString("KEY_TITLE", title)
        bundle.putString("KEY_URL", url)
        fragment.arguments = bundle
        return fragment
    }

}
