/*
 * Passes a bank-selection answer on to one of two callbacks, so the caller never reads the bundle
 * itself.
 */
package results

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation.TransferBankSelectionResult
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation.TransferSelectedBankEntity

/** Hears version 2's list of all banks: the bank chosen, else [onClose]. */
internal class SelectBankResultHandler(
    private val onBankSelected: (TransferSelectedBankEntity) -> Unit,
    private val onClose: () -> Unit,
) : FragmentResultListener {
    /**
     * Only a Success answer reaches onBankSelected. A missing parcel (null) or any other answer
     * closes instead, and requestKey is not checked.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        // The untyped getParcelable overload is deprecated on newer Android versions.
        @Suppress("DEPRECATION")
        when (val answer = result.getParcelable<TransferBankSelectionResult>(TransferBankSelectionResult.KEY)) {
            is TransferBankSelectionResult.Success -> onBankSelected(answer.bank)
            else -> onClose()
        }
    }
}
