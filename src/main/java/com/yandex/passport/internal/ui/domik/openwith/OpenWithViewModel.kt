/*
 * Holds the email-client list, which starts empty. The loading interaction's callback replaces it
 * with the loaded items, and observers such as the dialog receive the update.
 */
package com.yandex.passport.internal.ui.domik.openwith

import android.content.Context

import com.yandex.passport.internal.interaction.LoadEmailClientsInteraction
import com.yandex.passport.internal.ui.base.BaseViewModel
import com.yandex.passport.internal.ui.util.MutableValue

internal class OpenWithViewModel(
    applicationContext: Context,
) : BaseViewModel() {

    val items: MutableValue<List<OpenWithItem>> = MutableValue.create(emptyList())

    val loadEmailClientsInteraction = addInteraction(LoadEmailClientsInteraction(applicationContext) {
        items.set(it)
    })

}
