/*
 * Holds a private lambda that takes an Int and ignores it.
 */
package com.yandex.plus.ui.core.gradient.utils

private val SetTextDrawableLambda: (Int) -> Unit = { _: Int -> }
