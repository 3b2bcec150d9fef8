/*
 * Each createFragment call puts the constructor view data, an optional result key and an optional
 * log event into the arguments of a new constructor dialog.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.Constants.Event
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewData
import ru.elranor.android.sdk.navigator.view.views.constructor.ConstructorDialogFragment
import ru.elranor.navigation.DialogFragmentScreen

internal class ConstructorDialogScreen(
    private val constructorViewData: ConstructorViewData,
    private val resultKey: String?,
    private val logEvent: Event?,
) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val fragment = ConstructorDialogFragment()
        val bundle = Bundle()
        bundle.putSerializable("KEY_CONSTRUCTOR_VIEW_DATA", constructorViewData)
        // resultKey and logEvent may be null, and Bundle stores a null value under its key as it
        // is.
        bundle.putString("KEY_RESULT_KEY_STRING", resultKey)
        bundle.putSerializable("KEY_LOG_EVENT", logEvent)
        fragment.arguments = bundle
        return fragment
    }

}
