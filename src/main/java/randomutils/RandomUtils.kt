package randomutils

import kotlin.random.Random

/** A random value of [range], both ends included. */
internal fun Random.nextInRange(range: IntRange): Int = nextInt(range.first, range.last + 1)
