/*
 * Wraps a suspending action that handle runs and awaits when called.
 */
package com.dorvivex.darkside.dsl.views

private class ClickHandler(private val value: suspend () -> Unit) {
    suspend fun handle() = value()
}
