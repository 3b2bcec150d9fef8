/*
 * Koin definition providing the result of booleanFlag() on PlusPayInternal's experiments; its type
 * is Boolean?, so null can be provided.
 */
package com.yandex.plus.pay.ui.core.internal.di

import org.koin.core.definition.Definition
import com.yandex.plus.pay.internal.PlusPayInternal

internal val ExperimentsBooleanFlagDefinition: Definition<Boolean?> = {
    get<PlusPayInternal>().experiments.booleanFlag()
}
