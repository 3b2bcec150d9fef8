package screens

import android.content.Context
import android.content.Intent
import com.github.terrakok.cicerone.androidx.ActivityScreen
import ru.elranor.android.sdk.navigator.view.views.wallet.WalletActivity
import ru.elranor.android.sdk.navigator.view.views.wallet.WalletScreenArguments

/** The wallet (the app's link yandexgasstations://wallet); with [id], the bank's screen that it opens once loaded. */
class WalletScreen(private val id: String? = null) : ActivityScreen {
    override fun createIntent(context: Context): Intent = Intent(context, WalletActivity::class.java)
        .putExtra("KEY_ARGUMENTS", id?.let { WalletScreenArguments.OpenYandexBank(it) })
}

/** The wallet opening its charity landing once loaded (yandexgasstations://wallet/charity). */
class CharityScreen : ActivityScreen {
    override fun createIntent(context: Context): Intent = Intent(context, WalletActivity::class.java)
        .putExtra("KEY_ARGUMENTS", WalletScreenArguments.OpenCharity)
}
