/*
 * Shows a bottom dialog that contains a NavigationView and opens in it the screen that
 * ActionService builds from the URL passed in the arguments under KEY_URL. The view is created in
 * onCreateView and filled in onViewCreated. If no screen can be built, or the user goes back from
 * it, the dialog dismisses itself.
 */
package ru.elranor.android.sdk.navigator.view.views.landing

import actions.ActionService
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import dialogs.BaseBottomDialogFragment
import ru.elranor.android.sdk.navigator.view.navigation.NavigationView
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import metrics.Dimens

internal class LandingFragmentDialog : BaseBottomDialogFragment() {

    companion object {

        private const val KEY_URL = "KEY_URL"
    }

    private lateinit var navigationView: NavigationView

    private val actionService by lazy {
        ActionService(requireContext())
    }

    private val url by lazy {
        // The URL is read lazily, so the arguments are first touched in onViewCreated. The cast
        // throws if KEY_URL is absent.
        requireArguments().getString(KEY_URL) as String
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This calls the base builder directly, not the override below, and applies the same 80 dp
        // top offset to the result.
        return super.createBottomDialog(savedInstanceState).apply {
            setTopOffset(80 * Dimens.dp)
        }
    }

    override fun createBottomDialog(savedInstanceState: Bundle?): TankerBottomDialog {
        return super.createBottomDialog(savedInstanceState).apply {
            setTopOffset(80 * Dimens.dp)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        navigationView = NavigationView(requireContext(), null).apply {
            // Going back from the navigation root closes the whole dialog.
            onBackClick = {
                dismiss()
            }
        }
        return navigationView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        actionService.createScreen(url, null)?.also {
            // post defers navigateTo until after onViewCreated returns. A null screen skips this
            // and dismisses at once.
            view.post {
                navigationView.router.navigateTo(it)
            }
        } ?: run {
            dismiss()
        }
    }
}
