/*
 * Applies router commands to a NavigationView and keeps two records in step with it: backstack
 * holds one key per child view, and dialogs holds the dialogs it opened, newest last. The private
 * helpers change the view and the matching record together, so a key leaves backstack only when
 * its view leaves the container.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.github.terrakok.cicerone.Back
import com.github.terrakok.cicerone.BackTo
import com.github.terrakok.cicerone.Command
import com.github.terrakok.cicerone.Forward
import com.github.terrakok.cicerone.Replace
import com.github.terrakok.cicerone.Screen
import com.github.terrakok.cicerone.androidx.ActivityScreen
import paymentrouting.DismissDialogCommand
import ru.elranor.navigation.DialogFragmentScreen
import navigation.RouterResumeCallback
import screens.ViewScreen
import java.util.ArrayDeque

/**
 * Applies a router's commands to a NavigationView: view screens stack up as its children (the top
 * one shown), dialog screens open over its activity, activity screens start. Back closes the top
 * dialog, else pops the top view; back to the root keeps only the first view.
 */
open class Navigator(private val navigationView: NavigationView) : com.github.terrakok.cicerone.Navigator {

    /** Keys of the view screens on the stack, bottom first. */
    val backstack: MutableList<String> = mutableListOf()

    /** Dialogs that this stack opened, oldest first. */
    val dialogs: ArrayDeque<DialogFragment> = ArrayDeque()

    /**
     * Commands run in array order, each through the overridable applyCommand, so a subclass such
     * as FuelFlowNavigator can take some commands first.
     */
    override fun applyCommands(commands: Array<out Command>) = commands.forEach(::applyCommand)

    open fun applyCommand(command: Command) {
        when (command) {
            is Forward -> show(command.screen)
            is Replace -> {
                // A replacing view screen first pops the top view. Any other screen dismisses the
                // newest dialog instead; with no dialog open, pollLast gives null and nothing
                // closes.
                if (command.screen is ViewScreen) removeTop() else dialogs.pollLast()?.dismiss()
                show(command.screen)
            }
            is Back -> back()
            is DismissDialogCommand -> while (dialogs.isNotEmpty()) dialogs.pollLast()?.dismiss()
            is BackTo -> if (command.screen == null) backToRoot() else backTo(command.screen!!.screenKey)
        }
    }

    private fun show(screen: Screen) {
        when (screen) {
            is DialogFragmentScreen -> {
                val fragment = screen.createFragment()
                (navigationView.context as? FragmentActivity)?.let {
                    fragment.show(it.supportFragmentManager, RouterResumeCallback.TAG + screen.screenKey)
                    // The dialog is shown and tracked only when the context is a FragmentActivity;
                    // otherwise neither happens.
                    dialogs.add(fragment)
                    // A dialog closed by anyone (its own button, its activity's router) leaves the stack.
                    fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_DESTROY) dialogs.remove(fragment)
                    })
                }
            }
            is ViewScreen -> {
                val view = screen.createView(navigationView.context)
                backstack.add(screen.screenKey)
                navigationView.addView(view)
                // Only a view added over another one animates: it starts transparent and a quarter
                // of the width to the right (270 px on a 1080 px container) before
                // createTransitionAnim runs. A lone first view gets resetChildViews instead.
                if (navigationView.childCount > 1) {
                    view.translationX = navigationView.width.toFloat() / 4
                    view.alpha = 0f
                    navigationView.createTransitionAnim(view, false).start()
                } else {
                    navigationView.resetChildViews()
                }
            }
            is ActivityScreen -> navigationView.context.startActivity(screen.createIntent(navigationView.context))
        }
    }

    private fun back() {
        // Back closes the newest dialog before touching views. A key is dropped only when
        // navigateBack returns true, which keeps backstack as long as the list of child views.
        val dialog = dialogs.pollLast()
        if (dialog != null) {
            dialog.dismiss()
        } else if (navigationView.navigateBack()) {
            backstack.removeLastOrNull()
        }
    }

    private fun removeTop() {
        if (navigationView.childCount > 0) {
            navigationView.removeViewAt(navigationView.childCount - 1)
            backstack.removeLastOrNull()
        }
    }

    private fun backToRoot() {
        // Dialogs close newest first, then views are popped until only the first one is left.
        while (dialogs.isNotEmpty()) dialogs.pollLast()?.dismiss()
        while (navigationView.childCount > 1) removeTop()
        navigationView.resetChildViews()
    }

    private fun backTo(key: String) {
        // lastIndexOf picks the newest copy of a duplicated key, and an unknown key falls back to
        // the root. With [A, B, C, D] and key B the index is 1, so C and D are popped; dialogs
        // stay open.
        val index = backstack.lastIndexOf(key)
        if (index < 0) return backToRoot()
        while (backstack.size > index + 1) removeTop()
        navigationView.resetChildViews()
    }

    private fun <T> MutableList<T>.removeLastOrNull(): T? = if (isEmpty()) null else removeAt(lastIndex)

}
