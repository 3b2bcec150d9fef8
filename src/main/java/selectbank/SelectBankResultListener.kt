package selectbank

import android.os.Bundle
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation.TransferSelectedBankEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.PhoneInputSource

/** Reads the phone step's result: the receiver's bank ([BANK]) and how their phone came in ([INPUT_SOURCE]), or nothing when it was left. */
internal class SelectBankResultListener(
    private val onSuccess: (TransferSelectedBankEntity, PhoneInputSource) -> Unit,
    private val onFailure: () -> Unit,
) : (Bundle) -> Unit {
    override fun invoke(bundle: Bundle) {
        @Suppress("DEPRECATION")
        val entity = bundle.getParcelable<TransferSelectedBankEntity>(BANK)
        val inputSource = bundle.getString(INPUT_SOURCE)?.let(PhoneInputSource::valueOf)
        if (entity != null && inputSource != null) onSuccess(entity, inputSource) else onFailure()
    }

    companion object {
        const val BANK = "bank"
        const val INPUT_SOURCE = "input_source"
    }
}
