package com.yandex.passport.api

/** How a screen of the SDK that acts on an account ended. */
interface PassportActionResult

/** How deleting an account for good ended: its page finished, the user closed the screen, or it failed. */
sealed class DeleteForeverResult : PassportActionResult {
    object Finished : DeleteForeverResult()
    object Closed : DeleteForeverResult()
    data class Failed(val throwable: Throwable) : DeleteForeverResult()
}
