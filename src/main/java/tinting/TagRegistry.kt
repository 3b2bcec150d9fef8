package tinting

/** The tags of the icons that image requests tint (TintCheck matches a request's `tag=` against them). */
object TagRegistry {
    val tags = mutableSetOf<String>()
}
