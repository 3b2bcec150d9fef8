package com.yandex.xplat.xflags

/**
 * OperationCreator order by name length, longest first.
 */

internal object OperationCreatorLengthOrder : (OperationCreator, OperationCreator) -> Int {
    override fun invoke(c1: OperationCreator, c2: OperationCreator): Int {
        // Positive when c2's name is longer, so longer names sort first; lengths 3 and 1 give -2.
        // Equal lengths give 0.
        return c2.name.count() - c1.name.count()
    }
}
