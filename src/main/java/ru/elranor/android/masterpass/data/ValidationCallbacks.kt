package ru.elranor.android.masterpass.data

import cardtek.masterpass.interfaces.ValidateTransactionListener
import cardtek.masterpass.response.InternalError
import cardtek.masterpass.response.ServiceError
import cardtek.masterpass.response.ServiceResult
import cardtek.masterpass.results.ValidateTransactionResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import ru.elranor.android.sdk.navigator.data.network.exception.MasterPassException
import ru.elranor.android.sdk.navigator.models.data.MasterPass

/**
 * Resumes [cont] with a validation's answer: Success with its token, Verify when the service asks
 * for one more check, or [failure] with the failure's description.
 */
open class ValidationCallback(
    private val cont: Continuation<MasterPass.Result>,
    private val manager: MasterPassManager,
    private val failure: (String?) -> MasterPassException = { MasterPassException.Validate3dsError(it) },
) : ValidateTransactionListener {

    override fun onSuccess(result: ValidateTransactionResult) = cont.resume(MasterPass.Result.Success(result.token))

    override fun onVerifyUser(result: ServiceResult) {
        MasterPass.VerificationType.values().find { it.responseCode == result.responseCode }
            ?.let { cont.resume(MasterPass.Result.Verify(it)) }
            ?: cont.resumeWithException(failure(result.responseDesc))
    }

    override fun onInternalError(error: InternalError) = cont.resumeWithException(failure(error.errorDesc))

    override fun onServiceError(error: ServiceError) = cont.resumeWithException(failure(error.responseDesc))
}

/** The same for a one-time code: its failures are ValidateTransactionError. */
class TransactionValidationCallback(cont: Continuation<MasterPass.Result>, manager: MasterPassManager) :
    ValidationCallback(cont, manager, { MasterPassException.ValidateTransactionError(it) })
