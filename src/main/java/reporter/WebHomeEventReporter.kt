package reporter

import homeevent.WebHomeEvent

/** Reports the home page's events under its session. */
interface WebHomeEventReporter {
    val sessionId: String

    fun report(event: WebHomeEvent)
}
