package metrics

/** The screen's density (pixels per dp). */
val density: Float get() = Dimens.density
