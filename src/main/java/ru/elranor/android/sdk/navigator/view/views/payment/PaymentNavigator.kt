/*
 * Turns router commands into Android navigation for the payment flow, on top of
 * RouterResumeCallback. Commands arrive in applyCommand. Dialog dismissals and a BackTo with no
 * screen are handled here. In forward, web and long-distance screens are started as intents
 * through the two activity result launchers instead of fragment transactions. All other commands
 * go to the superclass. A back press closes open DialogFragments before ordinary back navigation
 * runs.
 */
package ru.elranor.android.sdk.navigator.view.views.payment

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.github.terrakok.cicerone.BackTo
import com.github.terrakok.cicerone.Command as RouterCommand
import com.github.terrakok.cicerone.Forward as NavigationCommand
import navigation.RouterResumeCallback
import paymentrouting.DismissDialogCommand
import ru.elranor.android.sdk.navigator.view.navigation.PaymentCheckoutScreen
import ru.elranor.navigation.dismissTankerBottomDialog
import ru.elranor.navigation.dismissTankerBottomDialogWithCallback
import screens.LongDistanceScreen
import screens.WebScreen

internal class PaymentNavigator(
    activity: FragmentActivity,
    private val longDistanceResult: ActivityResultLauncher<Intent>,
    private val webActionResult: ActivityResultLauncher<Intent>
) : RouterResumeCallback(activity) {

    /**
     * Only DismissDialogCommand and a BackTo with no screen are handled here; a BackTo that names
     * a target screen falls through to the superclass unchanged.
     */
    override fun applyCommand(command: RouterCommand) {
        when (command) {
            is DismissDialogCommand -> {
                // The checkout dialog is found by the class name of PaymentCheckoutScreen
                // used as its tag; if it is not shown, nothing is dismissed.
                val navDialog = fragmentManager
                    .findFragmentByTag(PaymentCheckoutScreen::class.java.name) as? DialogFragment
                navDialog?.dismissTankerBottomDialog()
            }
            is BackTo -> if (command.screen == null) backToRoot() else super.applyCommand(command)
            else -> super.applyCommand(command)
        }
    }

    /**
     * These two screens are launched with the launchers passed in, so their results return to
     * whoever registered those launchers rather than to this navigator.
     */
    override fun forward(command: NavigationCommand) {
        when (val screen = command.screen) {
            is WebScreen -> webActionResult.launch(screen.createIntent(activity))
            is LongDistanceScreen -> longDistanceResult.launch(screen.createIntent(activity))
            else -> super.forward(command)
        }
    }

    override fun back() {
        // Open dialogs are dismissed before regular back navigation takes place
        val dialogs = fragmentManager
            .fragments
            .filterIsInstance<DialogFragment>()
        val dialog = dialogs.firstOrNull()
        // With exactly one dialog, back navigation waits until its dismissal finishes. With two or
        // more, one press only dismisses the first dialog in the fragment list and does not
        // navigate, so each extra dialog costs one more press.
        when (dialogs.size) {
            0 -> super.back()
            1 -> dialog?.dismissTankerBottomDialogWithCallback {
                super.back()
            }
            else -> dialog?.dismissTankerBottomDialog()
        }
    }

    /**
     * Clears the local stack copy and pops the whole fragment back stack, then dismisses every
     * open dialog. Each dismissal callback checks whether any fragments remain and calls
     * activityBack only if none do. If no dialog is open, no callback runs and activityBack is not
     * reached from here.
     */
    private fun backToRoot() {
        localStackCopy.clear()
        // Passing null with POP_BACK_STACK_INCLUSIVE pops every back stack entry; the pop is
        // asynchronous, so fragments can still be listed when the dialogs are collected below.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val onDismiss = {
            if (fragmentManager.fragments.isEmpty()) {
                activityBack()
            }
        }

        fragmentManager
            .fragments
            .filterIsInstance<DialogFragment>()
            .forEach {
                it.dismissTankerBottomDialogWithCallback(onDismiss)
            }
    }

}
