package bankcomponent

import android.content.Context
import javax.inject.Provider
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment
import ru.elranor.bank.data.YandexBankUserTokenLoader
import ru.elranor.bank.di.modules.YandexBankModule
import com.yandex.bank.sdk.api.SdkInitDependencies
import theming.ThemeProvider

/**
 * The host's graph for the bank SDK (written by hand): one theme provider and token loader for the
 * process, and the SDK's init dependencies from [module].
 */
class BankComponent internal constructor(
    private val module: YandexBankModule,
    private val context: Context,
    private val environment: TankerSdkEnvironment,
) {
    private val themeProvider by lazy { ThemeProvider() }

    private val userTokenLoader by lazy { YandexBankUserTokenLoader() }

    val yandexBankSdkDependencies: Provider<SdkInitDependencies> = Provider {
        module.providesInitDependencies(context, userTokenLoader, environment, themeProvider)
    }

    fun themeProvider(): ThemeProvider = themeProvider
}

/** Collects the bank graph's inputs before it is built. */
class BankComponentBuilder {
    var context: Context? = null
    var environment: TankerSdkEnvironment? = null
}
