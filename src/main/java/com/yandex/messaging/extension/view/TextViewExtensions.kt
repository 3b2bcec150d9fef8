/*
 * Checks whether the text after a message's first line runs opposite to the UI locale's direction,
 * and turns an EditText's text changes into a flow. The direction check reads the locale from
 * resources, uses the view's text direction heuristic or a first-strong fallback, and compares the
 * two results. The flow adds a watcher when collected and removes it when collection ends.
 */
package com.yandex.messaging.extension.view

import android.os.Build
import android.text.Editable
import android.text.TextDirectionHeuristics
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

// Compares the layout direction of the current locale with the direction of the text after its first line.
fun TextView.hasDirectionMismatch(message: CharSequence): Boolean {
    val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        @Suppress("DEPRECATION")
        context.resources.configuration.locales[0] ?: Locale.getDefault()
    } else {
        @Suppress("DEPRECATION")
        context.resources.configuration.locale ?: Locale.getDefault()
    }
    val isActuallyRtl = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL
    var isRtl = false
    if (message.isNotEmpty()) {
        // indexOf gives -1 when there is no newline, so the cursor becomes 0 and the whole message
        // is checked; for "ab\ncd" it is 3.
        var textCursor = message.indexOf('\n') + 1
        if (textCursor < message.length) {
            // Below Q the view must be an AppCompatTextView, or the cast throws.
            var currentTextHeuristic = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                textDirectionHeuristic
            } else {
                (this as AppCompatTextView).textMetricsParamsCompat.textDirection
            }
            currentTextHeuristic = currentTextHeuristic ?: if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                TextDirectionHeuristics.FIRSTSTRONG_RTL
            } else {
                TextDirectionHeuristics.FIRSTSTRONG_LTR
            }
            isRtl = currentTextHeuristic.isRtl(message, textCursor, message.length - textCursor)

        }
    }
    // An empty message, or one that ends at its first newline, leaves isRtl false, so it counts as
    // a mismatch only under an RTL locale.
    return isActuallyRtl != isRtl
}


fun EditText.textFlow(): Flow<CharSequence> = callbackFlow {
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // trySend does not suspend inside the UI callback; if the buffer is full the value is
            // lost.
            trySend(s)
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }
    this@textFlow.addTextChangedListener(watcher)

    // Keeps the producer open until the collector stops, then detaches the watcher.
    awaitClose {
        removeTextChangedListener(watcher)
    }
}
