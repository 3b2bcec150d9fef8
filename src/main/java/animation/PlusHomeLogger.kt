package animation

/** Animates the SDK's views as they are shown and hidden. */
interface PlusHomeLogger
