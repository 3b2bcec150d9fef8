package lh0

/** Builds the requests that pick the server a user is served by. */
interface BalancerApiCallFactory
