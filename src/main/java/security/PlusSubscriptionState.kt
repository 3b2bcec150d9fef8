package security

/** Tells whether an SDK deep link may be opened. */
interface PlusSubscriptionState
