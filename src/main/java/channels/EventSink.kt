package channels

import references.ReferencesCache

/** Where a listener's events go, with the references that events name objects by. */
interface EventSink {
    val references: ReferencesCache

    fun send(event: () -> Any?)
}
