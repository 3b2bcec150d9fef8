package scaling

/** How a loaded picture fills its view. */
enum class ImageScale { Fit, Crop }
