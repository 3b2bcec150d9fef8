package com.yandex.plus.pay.internal.feature.contacts

// Short names some files import; the classes are contacts.ContactsApi and contacts.CollectContactsInteractor.
typealias ContactsApi = contacts.ContactsApi
typealias CollectContactsInteractor = contacts.CollectContactsInteractor
