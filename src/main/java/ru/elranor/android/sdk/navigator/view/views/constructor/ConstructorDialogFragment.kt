/*
 * Shows a bottom sheet whose content is a ConstructorView built from this fragment's arguments.
 * The sheet is a TankerBottomDialog whose height wraps its content. The view data is read lazily
 * through a provider, and the optional result key and log event are passed straight to the view.
 */
package ru.elranor.android.sdk.navigator.view.views.constructor

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewData
import ru.elranor.android.sdk.navigator.view.widgets.constructorview.ConstructorView
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import dialogs.BaseBottomDialogFragment as BaseBottomSheetDialogFragment
import dataprovider.ConstructorDataProvider
import kotlin.lazy

internal class ConstructorDialogFragment : BaseBottomSheetDialogFragment() {

    companion object

    /**
     * Read on first access only. requireArguments throws if no arguments were set, and the cast
     * throws if the key is missing or holds another type.
     */
    private val constructorViewData: ConstructorViewData by lazy { requireArguments().getSerializable(
        "KEY_CONSTRUCTOR_VIEW_DATA"
    ) as ConstructorViewData }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        TankerBottomDialog(requireContext()).also { it.setSheetHeight(ViewGroup.LayoutParams.WRAP_CONTENT) }

    override fun createBottomDialog(savedInstanceState: Bundle?): TankerBottomDialog =
        TankerBottomDialog(requireContext()).also { it.setSheetHeight(ViewGroup.LayoutParams.WRAP_CONTENT) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Missing arguments, or a log event of another type, give null for these two parameters
        // rather than an exception.
        return ConstructorView(
            requireContext(),
            object : ConstructorDataProvider {
                // Delegates to the lazy property, so the arguments are read only when the view
                // first asks for its data.
                override fun getData(): ConstructorViewData = constructorViewData
            },
            arguments?.getString("KEY_RESULT_KEY_STRING"),
            arguments?.getSerializable("KEY_LOG_EVENT") as? Constants.Event
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
