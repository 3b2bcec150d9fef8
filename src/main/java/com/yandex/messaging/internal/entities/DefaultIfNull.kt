package com.yandex.messaging.internal.entities

/** Marks an entity whose defaults stand in for the nulls the server sends. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class DefaultIfNull
