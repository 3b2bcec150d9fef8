package screens

import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.elranor.android.sdk.navigator.view.views.taxi.home.TaxiProHomeFragment

/** The taxi driver's home: balance or debts, widgets, split payments, last orders and help. */
internal fun TaxiProHomeScreen(position: Int) = FragmentScreen("TaxiProHomeScreen$position") { TaxiProHomeFragment() }
