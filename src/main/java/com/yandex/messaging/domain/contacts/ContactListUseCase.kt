package com.yandex.messaging.domain.contacts

/** The user's contacts, for the user picker; the messenger here syncs no contacts (contacts/sync is left out). */
class ContactListUseCase
