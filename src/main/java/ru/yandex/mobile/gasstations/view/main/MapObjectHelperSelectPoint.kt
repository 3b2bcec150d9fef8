/*
 * Accepts a Boolean and does nothing with it.
 */
package ru.yandex.mobile.gasstations.view.main

internal object MapObjectHelperSelectPoint : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {}
}
