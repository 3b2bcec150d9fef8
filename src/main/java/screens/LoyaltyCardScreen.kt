/*
 * Builds the intent that opens DiscountsActivity on its loyalty-card list, with the card type
 * wrapped in DiscountsScreenArguments.
 */
package screens

import android.content.Context
import android.content.Intent
import com.github.terrakok.cicerone.androidx.ActivityScreen
import ru.elranor.android.sdk.navigator.view.views.discounts.DiscountsActivity
import ru.elranor.android.sdk.navigator.view.views.discounts.DiscountsScreenArguments

/** The user's loyalty cards, opened at the card of [bonusCardType]. */
class LoyaltyCardScreen(private val bonusCardType: String) : ActivityScreen {
    /**
     * putExtras copies every entry of the bundle from createBundle into the intent's extras, where
     * the activity finds them.
     */
    override fun createIntent(context: Context): Intent = Intent(context, DiscountsActivity::class.java).putExtras(
        DiscountsActivity.createBundle(DiscountsScreenArguments(bonusCardType, null, DiscountsScreenArguments.Type.LoyaltyCards))
    )
}
