package errors

import ru.yandex.mobile.gasstations.services.metrica.Metrica

/** Reports an error that the app recovers from. */
fun handleError(throwable: Throwable) {
    Metrica.errorReporter.reportError(throwable, null)
}
