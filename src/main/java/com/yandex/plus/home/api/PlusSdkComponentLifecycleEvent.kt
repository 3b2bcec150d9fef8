package com.yandex.plus.home.api

/** The first SDK component was created, or the last one destroyed. */
enum class PlusSdkComponentLifecycleEvent { FIRST_COMPONENT_CREATED, LAST_COMPONENT_DESTROYED }
