/*
 * Reports a missing field; a null place shows as null in the message.
 */
package com.yandex.plus.home.api.exception

internal class RequiredFieldMissingException(place: String?, fieldName: String) :
    PlusApiException("Field \"$fieldName\" missing in $place")
