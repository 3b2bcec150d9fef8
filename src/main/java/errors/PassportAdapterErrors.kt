package errors

/** Why the payment SDK could not [operation] ("exchange", "drop") the payer's OAuth token through the sign-in SDK. */
fun passportAdapterErrorMessage(operation: String) = "Unable to $operation the OAuth token: the sign-in SDK's token adapter is not available"
