/*
 * Provides the bank SDK's init dependencies through Dagger, choosing the BlackBox environment for
 * testing builds and Production otherwise.
 */
package ru.elranor.bank.di.modules

import android.content.Context
import com.yandex.bank.sdk.api.SdkInitDependencies
import dagger.Module
import dagger.Provides
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment
import ru.elranor.bank.data.YandexBankUserTokenLoader
import ru.elranor.utils.DeviceUtil
import sdkenvironment.SdkEnvironment
import theming.ThemeProvider

@Module
internal class YandexBankModule {

    /**
     * The language code is passed as a lambda, so it is read each time the SDK calls it. The
     * themeState given here is the same holder that the activity sets on create.
     */
    @Provides
    fun providesInitDependencies(
        context: Context,
        userTokenLoader: YandexBankUserTokenLoader,
        environment: TankerSdkEnvironment,
        themeProvider: ThemeProvider
    ): SdkInitDependencies = SdkInitDependencies(
        context,
        userTokenLoader,
        if (environment.isTesting()) SdkEnvironment.BlackBox else SdkEnvironment.Production,
        { DeviceUtil.languageCode },
        { "ru.elranor.android.sdk.navigator/Android SDK 3.84.0" },
        themeProvider.themeState
    )

}
