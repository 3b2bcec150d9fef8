package ru.elranor.android.sdk.navigator.services.goggle

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/** Takes the answer of Google Pay's readiness check into GooglePay.isReady; a failed check means not ready.
 * The answer also goes to resultFlow, which a payment request waits on. */
internal class ReadyCompleteListener(private val googlePay: GooglePay) : OnCompleteListener<Boolean> {
    override fun onComplete(task: Task<Boolean>) {
        googlePay.isReady = task.isSuccessful && task.result == true
        googlePay.resultFlow.tryEmit(googlePay.isReady)
    }
}
