package com.yandex.messaging.activity

/** What the messenger activity provides to its screens. */
interface ActivityComponent {
    /** The builder of the about screen's component. */
    fun aboutAppComponentBuilder(): Any

    /** The activity's scope for the screens' components. */
    fun daggerComponent(): Any
}
