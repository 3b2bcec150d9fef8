package mi0

typealias ContactInfoArgs = contactinfo.ContactInfoArgs
