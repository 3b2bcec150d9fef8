package ru.elranor.android.masterpass.screens

/** What the MasterPass screen is opened for. */
enum class MasterPassMode {
    /** Add a card to the wallet. */
    CardBind,

    /** Link the user's MasterPass account to this app. */
    LinkAccount,

    /** Confirm a pending transaction (a code or 3-D Secure). */
    VerifyAccount,
}
