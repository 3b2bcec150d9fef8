package callrequest

/** An outgoing call request, handed back by the call transport when the call is accepted or fails. */
class CallRequest
