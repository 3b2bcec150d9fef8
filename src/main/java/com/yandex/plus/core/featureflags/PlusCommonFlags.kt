/*
 * Common flag set; DEFAULT is a lazily created instance relying only on the interface's default
 * members.
 */
package com.yandex.plus.core.featureflags

import flags.PlusFlags

interface PlusCommonFlags : PlusFlags {
    companion object {
        val DEFAULT by lazy { object : PlusCommonFlags {} }
    }
}
