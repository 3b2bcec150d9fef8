/*
 * Built the same way as ProdDatabaseProvider, except that the AppDatabase is named
 * tanker-database-test instead of tanker-database-v2. Each invoke call runs d_2.k0, c and b again.
 */
package ru.elranor.android.sdk.navigator.data.local.map

import android.content.Context
import j8.d_2
import ru.elranor.android.sdk.navigator.data.local.AppDatabase

internal class TestDatabaseProvider(
    private val context: Context,
) : () -> AppDatabase {

    override fun invoke(): AppDatabase =
        d_2.k0(
            context,
            AppDatabase::class.java,
            "tanker-database-test"
        )
            .c()
            .b()
}
