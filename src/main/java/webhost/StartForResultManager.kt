package webhost

/** Starts activities for a result on behalf of the SDK's web pages. */
interface StartForResultManager
