package com.yandex.bank.sdk.common.entities

import com.yandex.bank.core.utils.text.Text

/** A button of an application's status: its label, link and colours. */
data class ApplicationButton(val text: Text, val action: String?, val textColor: String?, val backgroundColor: String?)
