/*
 * Adapts the view's bindCardWithVerify into a one-argument function that takes a Result2 and
 * returns Unit.
 */
package com.yandex.payment.sdk.ui.bind

import binding.BindCardContract
import utils.Result2

internal class BindMethodReference(private val receiver: BindCardContract.View2) : kotlin.jvm.functions.Function1<Result2, Unit> {
  override fun invoke(p1: Result2) {
    this.receiver.bindCardWithVerify(p1)
  }
}
