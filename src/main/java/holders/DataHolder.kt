package holders

/** A value read from the messenger's cache, handed to the view that shows it. */
class DataHolder<T>(val data: T)
