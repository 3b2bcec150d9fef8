package errors

import helpers.toErrorMessage
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.data.network.exception.ApiExceptionHandler

/** The server error mapping under the name the taxi driver's home uses. */
typealias ExceptionHandler = ApiExceptionHandler

/** The text a screen shows for this failure. */
fun Throwable.errorMessage(contextProvider: ContextProvider): String = toErrorMessage(contextProvider)
