package selectbank

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation.TransferSelectedBankEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.PhoneInputSource
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.TransferPhoneSelectionResult

/** Hears version 2's phone step: the receiver's bank and how the phone was given, else [onFailed]. */
internal class SelectBankResultListener(
    private val onSelected: (TransferSelectedBankEntity, PhoneInputSource) -> Unit,
    private val onFailed: () -> Unit,
) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        @Suppress("DEPRECATION")
        when (val answer = result.getParcelable<TransferPhoneSelectionResult>(TransferPhoneSelectionResult.KEY)) {
            is TransferPhoneSelectionResult.Success -> onSelected(answer.entity, answer.source)
            else -> onFailed()
        }
    }
}
