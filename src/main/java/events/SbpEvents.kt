package events

/** Takes the values of an [Event] while added to it. */
fun interface EventObserver<T> {
    fun onEvent(value: T)
}

/** A value that observers are told of each time it is sent. */
class Event<T> {
    private val observers = LinkedHashSet<EventObserver<T>>()

    fun addObserver(observer: EventObserver<T>) { observers.add(observer) }

    fun removeObserver(observer: EventObserver<T>) { observers.remove(observer) }

    fun send(value: T) = observers.toList().forEach { it.onEvent(value) }
}

/** The fast-payment flow's events: the bank app that the payer chose. */
object SbpEvents {
    val bankSelected = Event<String>()
}
