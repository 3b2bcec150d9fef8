package component

import android.app.Activity
import banksdk.YandexBankSdkComponent
import com.yandex.bank.sdk.api.YandexBankSdk
import ru.elranor.bank.ui.YandexBankSdkActivity
import theming.ThemeProvider

/** The bank host screen's graph (written by hand): what YandexBankSdkActivity injects. */
class YandexBankComponent internal constructor(
    private val activity: Activity,
    private val themeProvider: ThemeProvider,
) {
    internal fun inject(target: YandexBankSdkActivity) {
        target.themeProvider = themeProvider
        // The bank SDK's component, once YandexBankSdk.init has run, is the host screen's entry.
        target.yandexBankSdkComponent = YandexBankSdk.daggerSdkComponent as YandexBankSdkComponent
    }
}

class ComponentBuilder {
    private var activity: Activity? = null
    private var themeProvider: ThemeProvider? = null

    fun activity(activity: Activity) = apply { this.activity = activity }

    fun themeProvider(themeProvider: ThemeProvider) = apply { this.themeProvider = themeProvider }

    fun build() = YandexBankComponent(checkNotNull(activity), checkNotNull(themeProvider))
}
