package viewids

/** The next id for a view made in code on the main thread: ids count down below 0x00FFFFFF, clear of the 0x7f… resource ids. */
object ViewIdCounter {
    var nextId: Int = 16777214
}
