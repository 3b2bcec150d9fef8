package shimmer

/** How a shimmering container shows: its content's alpha while it shimmers. */
object ShimmerStyle {
    const val dimmedAlpha = 0.4f
}
