/*
 * Shows a centred spinner and creates its view model on the first state update, building it from
 * the view's router.
 */
package accountflow

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.android.sdk.navigator.view.views.masterpass.account.check.MasterPassCheckAccountViewModel
import ru.elranor.viewmodel.BaseViewModel
import screenstate.ScreenState

/** The account screen's first step: a spinner while the stored phone and its account's status are read. */
class CheckAccountView(context: Context) : BaseView(context) {

    /**
     * Null until the first onStateUpdate, so getViewModel returns null before then.
     */
    private var viewModel: MasterPassCheckAccountViewModel? = null

    init {
        addView(ProgressBar(context), FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    override fun onStateUpdate(state: ScreenState) {
        // Only the first update builds the model, and later updates change nothing. The cast
        // throws ClassCastException if the router is not a CheckAccountRouter.
        if (viewModel == null) viewModel = MasterPassCheckAccountViewModel(router as CheckAccountRouter)
    }

    override fun getViewModel(): BaseViewModel? = viewModel
}
