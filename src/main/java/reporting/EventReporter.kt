package reporting

/** Reports analytics events to a metrics reporter. */
interface EventReporter {
    fun reportEvent(eventName: String, attributes: Map<String, Any>)

    /** An event whose value is a ready JSON text, as a page sends it. */
    fun reportEvent(eventName: String, value: String)
}
