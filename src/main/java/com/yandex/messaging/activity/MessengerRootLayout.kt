package com.yandex.messaging.activity

import activitycore.TouchControlLayout
import viewdsl.LayoutScope

/** The messenger activity's root: a touch-controlled frame that holds the rest of its layout. */
fun LayoutScope.messengerRootLayout(init: TouchControlLayout.() -> Unit): TouchControlLayout =
    TouchControlLayout(ctx).apply(init)
