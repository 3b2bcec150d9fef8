/*
 * Sealed, Serializable choice of tips recipient: a raw phone string or a Refueller.Contact, so a
 * when over it needs only these two branches.
 */
package ru.elranor.android.sdk.navigator.view.views.tips

import java.io.Serializable

import ru.elranor.android.sdk.navigator.models.data.Refueller

internal sealed class TipsRecipient : Serializable {

    data class Phone(val value: String) : TipsRecipient()
    data class Contact(val contact: Refueller.Contact) : TipsRecipient()

}
