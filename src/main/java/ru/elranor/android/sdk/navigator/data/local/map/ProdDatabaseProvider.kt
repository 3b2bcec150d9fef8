/*
 * Function object that builds the AppDatabase named tanker-database-v2 through d_2.k0 and the
 * chained c and b calls. Nothing is cached here, so each invoke repeats the whole chain.
 */
package ru.elranor.android.sdk.navigator.data.local.map

import android.content.Context
import j8.d_2
import ru.elranor.android.sdk.navigator.data.local.AppDatabase

internal class ProdDatabaseProvider(
    private val context: Context,
) : () -> AppDatabase {

    override fun invoke(): AppDatabase =
        d_2.k0(
            context,
            AppDatabase::class.java,
            "tanker-database-v2"
        )
            .c()
            .b()
}
