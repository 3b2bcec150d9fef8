/*
 * Decides whether a flag is used by more than one experiment.
 */
package com.yandex.xplat.xflags

val CompromisedExperimentsFilter = fun (indexes: List<Int>): Boolean {
    return indexes.size > 1
}
