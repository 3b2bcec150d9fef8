package diagnostic

/** Diagnostics of the messages between a web page and the SDK. */
interface WebMessagesDiagnostic
