/*
 * Pairs optional loaded details with an optional error; both default to null.
 */
package details

import divscreen.DivScreenEntity

data class AccountDetailsState(
    val details: DivScreenEntity? = null,
    val error: Throwable? = null
)
