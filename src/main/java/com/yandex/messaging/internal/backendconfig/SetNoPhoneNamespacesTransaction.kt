/*
 * Acts as a function over a no-phone namespace transaction, so one call swaps the whole stored
 * set.
 */
package com.yandex.messaging.internal.backendconfig

import namespaces.NoPhoneNamespaceTransaction

// Replaces the stored no-phone namespaces with the given set.
internal class SetNoPhoneNamespacesTransaction(
    val noPhoneNamespaces: Set<Int>
) : ((NoPhoneNamespaceTransaction) -> Unit) {
    override fun invoke(txn: NoPhoneNamespaceTransaction) {
        // Clearing first means an empty set leaves no no-phone namespaces stored.
        txn.clear()
        for (noPhoneNamespace in noPhoneNamespaces) {
            txn.insertNoPhoneNamespace(noPhoneNamespace)
        }
    }
}
