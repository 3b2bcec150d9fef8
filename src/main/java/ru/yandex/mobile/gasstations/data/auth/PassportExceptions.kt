/*
 * Sealed passport error hierarchy with a single account-not-found case.
 */
package ru.yandex.mobile.gasstations.data.auth

internal sealed class PassportExceptions: Throwable() {
    object AccountNotFound: PassportExceptions()
}
