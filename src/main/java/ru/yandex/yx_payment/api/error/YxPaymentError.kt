/*
 * Defines a closed set of payment plugin errors, each a singleton exception with a string code and
 * a fixed message. Because the class is sealed, a when over its subclasses can be exhaustive.
 */
package ru.yandex.yx_payment.api.error

/**
 * code is a string held apart from the message passed to Exception.
 */
sealed class YxPaymentError(
    val code: String,
    message: String,
) : Exception(message) {

    object UninitializedError : YxPaymentError(
        code = "1",
        message = "InitSdk method was not called."
    )

    object InvalidArgumentsError : YxPaymentError(
        code = "2",
        message = "Method call arguments are invalid."
    )

    object ParseArgumentsError : YxPaymentError(
        code = "3",
        message = "Arguments could not be parsed."
    )

    object EmptyArgumentsError : YxPaymentError(
        code = "4",
        message = "Some of the required arguments are not provided."
    )

    object ResponseJsonEncodingError : YxPaymentError(
        code = "6",
        message = "Could not encode response Json."
    )

}
