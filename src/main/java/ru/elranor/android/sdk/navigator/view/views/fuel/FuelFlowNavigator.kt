package ru.elranor.android.sdk.navigator.view.views.fuel

import com.github.terrakok.cicerone.Command
import ru.elranor.android.sdk.navigator.view.navigation.NavigationView
import ru.elranor.android.sdk.navigator.view.navigation.Navigator

/** Applies the order sheet's screen commands; the flow's own commands go to the sheet through its router. */
class FuelFlowNavigator(private val navigationView: NavigationView) : Navigator(navigationView) {

    override fun applyCommand(command: Command) {
        if (command is FlowCommand) (navigationView.router as FuelFlowRouter).onFlowCommand(command)
        else super.applyCommand(command)
    }
}

/** A step of the order flow that the sheet turns into its next screen. */
interface FlowCommand : Command
