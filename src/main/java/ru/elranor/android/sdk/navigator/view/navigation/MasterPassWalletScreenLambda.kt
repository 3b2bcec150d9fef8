/*
 * A function object of type () -> Unit that can be passed wherever an action is required.
 */
package ru.elranor.android.sdk.navigator.view.navigation

internal class MasterPassWalletScreenLambda : () -> Unit {

    // No-op action.
    override fun invoke() = Unit

}
