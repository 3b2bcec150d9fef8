package support

/** Gives the screen of the bank's support chat. */
interface SupportScreenProvider
