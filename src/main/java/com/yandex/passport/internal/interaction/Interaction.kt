package com.yandex.passport.internal.interaction

import kotlinx.coroutines.CoroutineScope

/** Work a screen's model starts; the model hands it its scope when it adds it, so the work ends with the model. */
abstract class Interaction {
    lateinit var scope: CoroutineScope
}
