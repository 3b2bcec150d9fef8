package backpress

/** A screen that handles the back press itself: the SDK navigation's handler. */
typealias OnBackPressedHandler = com.yandex.bank.core.presentation.BackPressHandler
