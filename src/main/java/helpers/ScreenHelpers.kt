package helpers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.data.network.exception.TankerApiException
import ru.yandex.mobile.gasstations.R

/** The scope of a view model's work (cancelled when the view model is cleared). */
fun scopeOf(viewModel: ViewModel): CoroutineScope = viewModel.viewModelScope

/** The text a screen shows for a failed load: no connection, or the server's message, or a generic one. */
fun Throwable.toErrorMessage(contextProvider: ContextProvider): String = when (this) {
    TankerApiException.ConnectionFailed -> contextProvider.getString(R.string.tanker_error_connection)
    is TankerApiException -> message?.takeIf { it.isNotBlank() } ?: contextProvider.getString(R.string.tanker_error_default)
    else -> contextProvider.getString(R.string.tanker_error_default)
}

/** Taps on a label that opens a subscription or offer page. */
object MailingSubscriptionController {
    fun onClick(view: android.view.View, action: () -> Unit) = view.setOnClickListener { action() }
}

/** The status bar's height in pixels (a screen below it pads its top by it). */
val android.content.res.Resources.statusBarHeight: Int get() = utils.statusBarHeight(this)
