package com.yandex.plus.home.common.network.adapter

/** Marks the enum constant that a value the enum does not know maps to. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
public annotation class DefaultEnumValue
