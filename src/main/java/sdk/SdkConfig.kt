package sdk

import com.yandex.payment.sdk.core.data.PaymentSdkEnvironment
import com.yandex.payment.sdk.core.utils.LibraryBuildConfig

/** The backend environment the SDK runs against. */
class SdkConfig(val environment: PaymentSdkEnvironment) {
    fun baseUrl(): String = LibraryBuildConfig(environment).nspkBaseUrl
}
