package screens

import androidx.core.os.bundleOf
import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.elranor.android.sdk.navigator.models.data.Refueller
import ru.yandex.mobile.gasstations.view.refueller.account.RefuellerAccountFragment
import ru.yandex.mobile.gasstations.view.refueller.balance.RefuellerBalanceFragment
import ru.yandex.mobile.gasstations.view.refueller.landings.RefuellerLandingListFragment

/** The screens of the refueller's cabinet (RefuellerActivity): the account first. */
fun RefuellerAccountScreen() = FragmentScreen("RefuellerAccountScreen") { RefuellerAccountFragment() }

fun BalanceScreen() = FragmentScreen("BalanceScreen") { RefuellerBalanceFragment() }

/** The landings of a group, titled [title]. */
fun LandingsScreen(landings: List<Refueller.Landing>, title: String) = FragmentScreen("LandingsScreen") {
    RefuellerLandingListFragment().apply { arguments = bundleOf("KEY_LANDINGS" to ArrayList(landings), "KEY_TITLE" to title) }
}

/** The offer to accept to become a refueller (a web page). */
fun OfferScreen() = FragmentScreen("OfferScreen") { factory ->
    factory.instantiate(FragmentScreen::class.java.classLoader!!, "ru.yandex.mobile.gasstations.view.refueller.offer.RefuellerAcceptOfferFragment")
}
