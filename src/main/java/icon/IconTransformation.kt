package icon

/** A menu tile's icon is fitted whole into its square. */
typealias IconTransformation = com.bumptech.glide.load.resource.bitmap.FitCenter
