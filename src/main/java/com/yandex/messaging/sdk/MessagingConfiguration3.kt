/*
 * Supplies the messaging theme overlay style resource id on each call.
 */
package com.yandex.messaging.sdk

import ru.yandex.mobile.gasstations.R

internal object MessagingConfiguration3 : () -> Any? {

    override fun invoke(): Any? {
        return R.style.Messaging_ThemeOverlay
    }
}
