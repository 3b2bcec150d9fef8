package imagestyle

/** How an image loaded from a link is fitted and shaped. */
enum class ImageStyle { Default, Round, Header }
