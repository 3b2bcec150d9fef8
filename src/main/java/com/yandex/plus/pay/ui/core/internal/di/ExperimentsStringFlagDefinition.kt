/*
 * Koin definition providing the result of stringFlag() on PlusPayInternal's experiments; its type
 * is String?, so null can be provided.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.definition.Definition
import com.yandex.plus.pay.internal.PlusPayInternal

internal val ExperimentsStringFlagDefinition: Definition<String?> = {
    get<PlusPayInternal>().experiments.stringFlag()
}
