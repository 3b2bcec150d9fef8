package disposable

/** A disposable that holds nothing. */
object EmptyDisposable : Disposable {
    override fun close() = Unit
}
