package ru.elranor.android.sdk.navigator.data.converter

/** Marks the enum constant that EnumTypeAdapter answers for an unknown or null JSON value. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class EnumFallback
