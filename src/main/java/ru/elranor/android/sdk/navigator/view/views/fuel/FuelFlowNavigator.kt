package ru.elranor.android.sdk.navigator.view.views.fuel

import com.github.terrakok.cicerone.Command
import ru.elranor.android.sdk.navigator.view.navigation.NavigationView
import ru.elranor.android.sdk.navigator.view.navigation.Navigator

/** Applies the order sheet's screen commands; the flow's own commands go to [onFlowCommand] (the sheet). */
class FuelFlowNavigator(navigationView: NavigationView) : Navigator(navigationView) {

    var onFlowCommand: (Command) -> Unit = {}

    override fun applyCommand(command: Command) {
        if (command is FlowCommand) onFlowCommand(command) else super.applyCommand(command)
    }
}

/** A step of the order flow that the sheet turns into its next screen. */
interface FlowCommand : Command
