package requisiteresult

import android.os.Bundle
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.TransferRequisiteResultEntity

/** Reads the requisites screen's result: the receiver under [RESULT], or nothing when the screen was left. */
internal class RequisiteResultListener(
    private val onSuccess: (TransferRequisiteResultEntity) -> Unit,
    private val onFailure: () -> Unit,
) : (Bundle) -> Unit {
    override fun invoke(bundle: Bundle) {
        @Suppress("DEPRECATION")
        val entity = bundle.getParcelable<TransferRequisiteResultEntity>(RESULT)
        if (entity != null) onSuccess(entity) else onFailure()
    }

    companion object {
        const val RESULT = "requisite_result"
    }
}
