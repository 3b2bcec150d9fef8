package com.yandex.plus.home.api

import androidx.fragment.app.FragmentActivity
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.config.Environment
import com.yandex.plus.ui.core.theme.PlusTheme
import kotlinx.coroutines.flow.StateFlow
import pluspay.PlusPaySdkAdapterProvider

/**
 * What the host hands [com.yandex.plus.home.PlusSdk.create]: its screen, the backend environment,
 * the signed-in account and its uid, how to add the user's authorization to a link (null when it can't),
 * the theme, the pay SDK's adapter and its image loader.
 */
public class PlusSdkConfig(
    public val activity: FragmentActivity,
    public val environment: Environment,
    public val serviceName: String,
    public val accountState: StateFlow<UserState>,
    public val passportUid: StateFlow<Long?>,
    public val getAuthorizedUrlWithRetry: (String, String, Long) -> String?,
    public val theme: StateFlow<PlusTheme>,
    public val plusPaySdkAdapterProvider: PlusPaySdkAdapterProvider,
    public val imageLoader: IconLoader,
)
