package dependencies

import com.github.terrakok.cicerone.Screen
import com.yandex.bank.core.utils.text.Text
import requests.AutoTopupRequestEntity

/** Where the user goes once an auto top-up is saved. */
internal fun interface AutoTopupNavigationHelper {
    suspend fun handle(request: AutoTopupRequestEntity, isNewAutoTopup: Boolean)
}

/** The screen that asks the user's second factor for the operation [token], under [title]. */
internal fun interface SecondFactorScreenProvider {
    fun createScreen(title: Text, token: String): Screen
}
