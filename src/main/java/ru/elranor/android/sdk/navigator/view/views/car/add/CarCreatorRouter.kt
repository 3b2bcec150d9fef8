package ru.elranor.android.sdk.navigator.view.views.car.add

import androidx.fragment.app.FragmentActivity
import com.github.terrakok.cicerone.BackTo
import com.github.terrakok.cicerone.Command
import com.github.terrakok.cicerone.Forward
import com.github.terrakok.cicerone.Screen
import navigation.CarAdded
import navigation.NextScreen
import ru.elranor.navigation.ActivityNavigator
import ru.elranor.navigation.RootScreen
import ru.elranor.navigation.Router
import ru.yandex.mobile.gasstations.R

/** Where the car creator was opened from: a MasterPass (Opet) order saves the plate as typed, others look it up first. */
enum class CarCreatorSource { Opet, Default }

/** The router of the car creator's screens (search by plate, result, create, colour). */
class CarCreatorRouter : Router() {
    fun route(screen: Screen) = navigateTo(screen)

    fun navigate(screen: Screen) = navigateTo(screen)
}

/** Shows the car creator's screens in its activity; a car added (CarAdded, NextScreen, RootScreen) ends it. */
internal class CarCreatorNavigator(activity: FragmentActivity) : ActivityNavigator(activity, R.id.fragment_container) {
    override fun applyCommand(command: Command) {
        val screen = (command as? BackTo)?.screen ?: (command as? Forward)?.screen
        if (screen === CarAdded || screen === NextScreen || screen === RootScreen) activity.finish() else super.applyCommand(command)
    }
}
