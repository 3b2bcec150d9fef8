package cursors

/** The user's contacts read row by row: the guid of the contact at the current position. */
class FailureResponse(private val guids: List<String>) {
    private var position = -1

    val count: Int get() = guids.size

    val guid: String get() = guids[position]

    fun moveToPosition(position: Int) {
        this.position = position
    }
}
