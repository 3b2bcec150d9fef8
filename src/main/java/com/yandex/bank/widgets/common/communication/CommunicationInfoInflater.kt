/*
 * Returns the LayoutInflater of the parent's context and inflates nothing.
 */
package com.yandex.bank.widgets.common.communication

import android.view.LayoutInflater
import android.view.ViewGroup

internal val CommunicationInfoInflater = { parent: ViewGroup ->
    LayoutInflater.from(parent.context)
}
