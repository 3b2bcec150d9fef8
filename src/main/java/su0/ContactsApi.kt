package su0

// Short names some files import; the classes are contacts.ContactsApi and contacts.CollectContactsInteractor.
typealias ContactsApi = contacts.ContactsApi
typealias CollectContactsInteractor = contacts.CollectContactsInteractor
