package com.yandex.plus.core.paytrace

/** The name of an operation's kind, as a trace line shows it. */
internal fun PlusPayOperation.typeName(): String = javaClass.simpleName
