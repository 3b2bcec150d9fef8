package holders

/** A setting's current [value]. */
class ValueHolder(val value: Any?)
