/*
 * Wraps any value, including null when T is nullable, in a one-element read-only list.
 */
package collectionutils

fun <T> T.toSingletonList(): List<T> = listOf(this)
