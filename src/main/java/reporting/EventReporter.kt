package reporting

/** Reports analytics events to a metrics reporter. */
interface EventReporter
