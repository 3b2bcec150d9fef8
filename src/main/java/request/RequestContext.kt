package request

/** The tag of a request to the bank's server, by which its trace id is kept. */
data class RequestContext(val id: String)
