/*
 * Wraps a Callbacks instance as a suspending no-argument function that calls its thirdAction each
 * time it is invoked.
 */
package com.yandex.passport.internal.ui.challenge.logout.bottomsheet

internal class LogoutBottomsheetSlabPerformBind2Action3(private val data: Callbacks) : suspend () -> Unit {
  override suspend operator fun invoke() {
    data.thirdAction.invoke()
  }
}
