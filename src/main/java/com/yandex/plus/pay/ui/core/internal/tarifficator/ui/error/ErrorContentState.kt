package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.error

import errorcontent.ErrorScreenContent

/** What the SILENT flow's error screen shows: the failed purchase's error content. */
internal data class ErrorContentState(val errorContent: ErrorScreenContent)
