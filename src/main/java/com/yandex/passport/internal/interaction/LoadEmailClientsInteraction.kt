package com.yandex.passport.internal.interaction

import android.content.Context
import com.yandex.passport.internal.ui.domik.openwith.OpenWithItem

/**
 * The mail applications a "link sent" screen offers to open, told to [output]. That screen is not this program's, so
 * nothing asks for them yet: the interaction only holds what the loading will need.
 */
internal class LoadEmailClientsInteraction(
    @Suppress("unused") private val context: Context,
    @Suppress("unused") private val output: (List<OpenWithItem>) -> Unit,
) : Interaction()
