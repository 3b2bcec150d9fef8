package texts

import com.yandex.bank.core.utils.text.Text
import resource.Resource
import ru.yandex.mobile.gasstations.R
import state.CodeConfirmationState

/** What to tell the user of a code that could not be sent; null while nothing failed. */
internal fun CodeConfirmationState.toErrorText(): Text? =
    if (otpRequest is Resource.Error) Text.Resource(R.string.bank_sdk_common_default_error) else null
