package navigation

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.github.terrakok.cicerone.Back
import com.github.terrakok.cicerone.BackTo
import com.github.terrakok.cicerone.Command
import com.github.terrakok.cicerone.Forward
import com.github.terrakok.cicerone.Replace
import ru.elranor.navigation.DialogFragmentScreen

/**
 * The navigator that an activity sets on its router while it is resumed: activity and fragment
 * screens as Cicerone's AppNavigator does, and dialog screens (DialogFragmentScreen) shown as
 * dialogs over the activity. Back closes the top dialog first; back to the root closes them all.
 */
open class RouterResumeCallback(
    activity: FragmentActivity,
    containerId: Int = android.R.id.content,
) : AppNavigator(activity, containerId) {

    private val dialogs: List<DialogFragment>
        get() = fragmentManager.fragments.filterIsInstance<DialogFragment>().filter { it.tag?.startsWith(TAG) == true }

    override fun applyCommand(command: Command) {
        val screen = when (command) {
            is Forward -> command.screen
            is Replace -> command.screen
            else -> null
        }
        when {
            screen is DialogFragmentScreen -> {
                if (command is Replace) dialogs.lastOrNull()?.dismissNow()
                screen.createFragment().showNow(fragmentManager, TAG + screen.screenKey)
            }
            command is Back && dialogs.isNotEmpty() -> dialogs.last().dismissNow()
            command is BackTo && command.screen == null && dialogs.isNotEmpty() -> {
                dialogs.forEach { it.dismissNow() }
                super.applyCommand(command)
            }
            else -> super.applyCommand(command)
        }
    }

    companion object {
        /** The tag prefix of the dialog screens over the activity (a screen's own navigator shows them so too), which back closes. */
        const val TAG = "dialog-screen:"
    }
}
