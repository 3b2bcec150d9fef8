package bankscreens

import android.content.Context
import com.github.terrakok.cicerone.androidx.ActivityScreen
import ru.elranor.bank.api.YandexBankArguments
import ru.elranor.bank.ui.YandexBankSdkActivity

/** The bank SDK's host screen, opened on [args]' internal screen. */
class YandexBankScreen(private val args: YandexBankArguments) : ActivityScreen {
    override fun createIntent(context: Context) = YandexBankSdkActivity.createIntent(context, args)
}
