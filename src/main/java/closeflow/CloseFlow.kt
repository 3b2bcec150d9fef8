package closeflow

/** Closes the whole flow (every dialog and the host activity); result is handed to the caller, if any. */
class CloseFlow(val result: Any?)
