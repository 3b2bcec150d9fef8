package savingsfeature

import navigation.Screen

/** The savings screens other screens go on to. */
internal fun interface CommunicationFullScreenInfoBinding {
    /** Where the user's accounts are listed. */
    fun accountScreen(): Screen
}

internal fun interface SavingsAccountNavigationHelper {
    /** The screens the SDK's navigation starts from. */
    fun rootScreens(): List<Screen>
}
