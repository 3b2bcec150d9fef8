package componentholder

/** A host that hands its fragments their component. */
typealias FragmentComponentHolder = holder.ComponentHolder
