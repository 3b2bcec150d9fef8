package screens

import navigation.Screen

/** Makes the screens the card landing goes on to. */
fun interface ScreensFactory {
    /** Issues the card of the application the landing created. */
    fun cardIssue(applicationId: String): Screen
}
