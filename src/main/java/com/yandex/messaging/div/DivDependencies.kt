package com.yandex.messaging.div

/** What the messenger hands the Div feature module. */
interface DivDependencies
