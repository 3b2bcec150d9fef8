package dialogs

/** A host activity of dialogs that ends once it shows none. */
interface EmptyFinisher {
    fun finishIfEmpty()
}
