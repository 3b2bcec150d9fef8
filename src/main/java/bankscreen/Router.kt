package bankscreen

import androidx.fragment.app.FragmentActivity
import com.yandex.bank.sdk.api.YandexBankSdkScreenIntent

/**
 * Opens the SDK's screens for the host.
 */
interface Router {
    fun open(activity: FragmentActivity, intent: YandexBankSdkScreenIntent): YandexBankSdkScreen?
}
