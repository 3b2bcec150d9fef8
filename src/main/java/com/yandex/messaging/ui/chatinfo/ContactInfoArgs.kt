/*
 * Lets this package name the contact info screen's arguments directly.
 */
package com.yandex.messaging.ui.chatinfo

typealias ContactInfoArgs = contactinfo.ContactInfoArgs
