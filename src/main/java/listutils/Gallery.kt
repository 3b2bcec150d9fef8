package listutils

/**
 * The items of a gallery opened at [position]: the list's items up to [GALLERY_SIZE] around the
 * one that [isOpened] tells (looked for from [position] on, else the one there).
 */
fun <T> List<T>.buildGallery(position: Int, isOpened: (T) -> Boolean): List<T> {
    val opened = (position until size).firstOrNull { isOpened(this[it]) } ?: position
    val from = (opened - GALLERY_SIZE / 2).coerceAtLeast(0)
    return subList(from, (from + GALLERY_SIZE).coerceAtMost(size))
}

private const val GALLERY_SIZE = 100
