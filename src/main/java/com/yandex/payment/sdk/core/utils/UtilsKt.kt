/*
 * Small Android helpers: view transitions combined with keyboard hiding, a main-thread check, a
 * bounded blocking wait on a Promise, posting work to a UI handler, a locale check and a
 * null-to-false Boolean default.
 */
package com.yandex.payment.sdk.core.utils

import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.xplat.common.Promise
import results.BlockingResult
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

internal fun ViewGroup.setupTransitions(viewPager: ViewGroup) {
    TransitionManager.beginDelayedTransition(this, Fade())
    // Fades the container while the pager animates its bounds change.
    TransitionManager.beginDelayedTransition(viewPager, ChangeBounds())
}

/**
 * The keyboard is hidden only if a view inside this group holds focus. The transitions start
 * either way.
 */
internal fun ViewGroup.hideKeyboardAndAnimate(viewPager: ViewGroup) {
    val focusedView = findFocus()
    if (focusedView != null) {
        val imm = focusedView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
    }
    setupTransitions(viewPager)
}

/**
 * Gives Java callers a distinct static method name for the non-extension form.
 */
@JvmName("hideKeyboardAndAnimateOf")
internal fun hideKeyboardAndAnimate(view: ViewGroup, viewPager: ViewGroup) = view.hideKeyboardAndAnimate(viewPager)

internal fun assertOnUiThread() {
    // Compares the main looper with the calling thread's looper, which holds only on the UI
    // thread.
    debugAssert { Looper.getMainLooper() == Looper.myLooper() }
}

// Waits up to timeoutMillis for the promise to settle and returns its outcome, or an error when it has not settled by then.
internal fun <T> Promise<T>.blockingResult(timeoutMillis: Long): BlockingResult<T> {
    val ref = AtomicReference<BlockingResult<T>>()
    // Both callbacks store the outcome and notify under this lock, so the waiter cannot miss a
    // signal that arrives before it waits.
    val syncObject = Object()
    then { value ->
        synchronized(syncObject) {
            ref.set(BlockingResult.Success(value))
            syncObject.notify()
        }
    }.failed {
        synchronized(syncObject) {
            ref.set(BlockingResult.Error(PaymentKitError.from(it)))
            syncObject.notify()
        }
    }
    val deadline = System.currentTimeMillis() + timeoutMillis
    synchronized(syncObject) {
        // Loops to survive spurious wakeups. The wait is clamped to at least 1 ms because wait(0)
        // would block with no limit.
        while (ref.get() == null && System.currentTimeMillis() < deadline) syncObject.wait(maxOf(1L, deadline - System.currentTimeMillis()))
    }
    // A null result means the deadline passed, which is reported as an unknown internal error.
    return ref.get() ?: BlockingResult.Error(PaymentKitError(PaymentKitError.Kind.unknown, PaymentKitError.Trigger.internal_sdk, null, null, "timed out"))
}

internal inline fun runOnUiThread(noinline block: () -> Unit) {
    UiThreadHandler.handler.post(block)
}

internal fun isRussianLocale(): Boolean {
    return Locale.getDefault().language == "ru"
}

internal fun Boolean?.orFalse(): Boolean {
    // Treats a null Boolean as false.
    return this ?: false
}
