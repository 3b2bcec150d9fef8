package destinations

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import com.github.terrakok.cicerone.androidx.ActivityScreen
import com.github.terrakok.cicerone.androidx.FragmentScreen
import navigation.Screen
import ru.elranor.android.sdk.navigator.models.response.DeferredTips
import ru.elranor.android.sdk.navigator.view.views.discounts.DiscountsActivity
import ru.elranor.android.sdk.navigator.view.views.discounts.DiscountsScreenArguments
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryActivity
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryArguments
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity

/**
 * The screens that the main screen's router opens. Activities and fragments that are not built yet
 * are named by their class name, as the manifest names them.
 */

/** A station's card on the map. The main screen shows it itself (MainViewModel.stringEvents). */
class StationScreen(val id: String) : Screen {
    override val screenKey: String get() = "StationScreen:$id"
}

/** The discounts: with [promocode], the promo code form filled with it. */
class DiscountsScreen(private val promocode: String? = null) : ActivityScreen {
    override fun createIntent(context: Context): Intent = Intent()
        .setClass(context, DiscountsActivity::class.java)
        .putExtra("KEY_ARGUMENTS", DiscountsScreenArguments(null, promocode, null))
}

/** The order history; with [arguments], an order's details or the split debts. */
class OrderHistoryScreen(private val arguments: OrderHistoryArguments? = null) : ActivityScreen {
    override fun createIntent(context: Context): Intent = Intent(context, OrderHistoryActivity::class.java)
        .apply { arguments?.let { putExtra("KEY_ARGUMENTS", it) } }
}

/** The discounts opened from a shared link: the discount [id], the [promocode] and the screen [type] (a type's typeName). */
class ReferralDiscountScreen(private val id: String?, private val promocode: String?, private val type: String?) : ActivityScreen {
    override fun createIntent(context: Context): Intent = DiscountsScreen().createIntent(context).putExtra(
        "KEY_ARGUMENTS",
        DiscountsScreenArguments(id, promocode, DiscountsScreenArguments.Type.values().firstOrNull { it.typeName == type }),
    )
}

/** An activity named by its class. */
open class NamedActivityScreen(private val className: String) : ActivityScreen {
    override fun createIntent(context: Context): Intent = Intent().setClassName(context, className)
}

/** The refuel flow's payment screen. */
class RefuelScreen : ActivityScreen {
    override fun createIntent(context: Context): Intent = Intent(context, PaymentActivity::class.java)
}

/** The app's settings: the developer settings screen. */
typealias SettingsScreen = DevPrefsScreen

/** The sheet that asks to leave tips for a finished order. */
class TipsBottomScreen(private val tips: DeferredTips) : FragmentScreen {
    override fun createFragment(factory: androidx.fragment.app.FragmentFactory) =
        factory.instantiate(TipsBottomScreen::class.java.classLoader!!, "ru.yandex.mobile.gasstations.view.main.tips.DeferredTipsPushFragment")
            .apply { arguments = bundleOf("KEY_TIPS" to tips) }
}

/** The new filters screen (the Flutter one). */
fun EditFilter(): Screen = ru.yandex.mobile.gasstations.view.flutter.FlutterRoutes.Filters

/** An electric station's charging order (the Flutter order screen). */
fun ElectroStationScreen(stationId: String): Screen = ru.yandex.mobile.gasstations.view.flutter.FlutterRoutes.Order(stationId)

/** Sign-in or sign-out in the app's sign-in screen. */
class AuthScreen(private val action: ru.yandex.mobile.gasstations.view.login.AuthAction) : ActivityScreen {
    override fun createIntent(context: Context): Intent =
        Intent(context, ru.yandex.mobile.gasstations.view.login.AuthActivity::class.java).putExtra("LOGIN_TYPE_EXTRA", action)
}

/** The discounts screen on the user's loyalty cards. */
class LoyaltyCardsScreen : ActivityScreen {
    override fun createIntent(context: Context): Intent = DiscountsScreen().createIntent(context)
        .putExtra("KEY_ARGUMENTS", DiscountsScreenArguments(null, null, DiscountsScreenArguments.Type.LoyaltyCards))
}

/** The discounts screen's promo code form. */
class PromoCodeScreen : ActivityScreen {
    override fun createIntent(context: Context): Intent = DiscountsScreen().createIntent(context)
        .putExtra("KEY_ARGUMENTS", DiscountsScreenArguments(null, "", DiscountsScreenArguments.Type.Promo))
}

/** The SDK's business account. */
object BusinessAccountScreen :
    NamedActivityScreen("ru.elranor.android.sdk.navigator.view.views.businessaccount.BusinessAccountActivity")

/** The developer settings. */
class DevPrefsScreen : NamedActivityScreen("ru.yandex.mobile.gasstations.view.developer.DevActivity")

/** About the app: its links and documents. */
class InfoScreen : NamedActivityScreen("ru.yandex.mobile.gasstations.view.info.InfoActivity")

/** The refueller's cabinet. */
class RefuellerScreen : NamedActivityScreen("ru.yandex.mobile.gasstations.view.refueller.RefuellerActivity")
