package utils

/** The value's class name without its package: the short name a trace writes for a value. */
fun Any.stringOf(): String = this::class.java.simpleName
