package offers

/** Which composite offers to ask the backend for: those with all of [features]. */
public class CompositeOffersFilter private constructor(public val features: List<String>) {

    public class Builder {
        private var features: List<String> = emptyList()

        public fun setFeatures(features: List<String>): Builder = apply { this.features = features }

        public fun build(): CompositeOffersFilter = CompositeOffersFilter(features)
    }
}
