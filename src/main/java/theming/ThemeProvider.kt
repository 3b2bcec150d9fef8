package theming

import com.yandex.bank.sdk.api.entities.YandexBankSdkTheme
import kotlinx.coroutines.flow.MutableStateFlow

/** The host's current theme for the bank SDK: the host screen sets it, the SDK follows it. */
class ThemeProvider {
    val themeState = MutableStateFlow(YandexBankSdkTheme.LIGHT)
}
