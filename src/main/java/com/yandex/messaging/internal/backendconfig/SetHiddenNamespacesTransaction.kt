package com.yandex.messaging.internal.backendconfig

import namespaces.NamespaceTransaction

// Replaces the stored hidden namespaces with the given set.
internal class SetHiddenNamespacesTransaction(
    val hiddenNamespaces: Set<Int>
) : ((NamespaceTransaction) -> Unit) {
    override fun invoke(txn: NamespaceTransaction) {
        // Clearing first makes this a full replacement; an empty set leaves no hidden namespaces.
        txn.clear()
        for (hiddenNamespace in hiddenNamespaces) {
            txn.insertHiddenNamespace(hiddenNamespace)
        }
    }
}
