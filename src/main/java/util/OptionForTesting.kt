package util

/** Whether the network may trust test backends' certificates. */
fun optionForTesting(isTesting: Boolean): Boolean = isTesting
