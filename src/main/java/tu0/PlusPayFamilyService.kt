package tu0

// Short names some files import; the classes are family.PlusPayFamilyService and contacts.FamilyInviteInteractor.
typealias PlusPayFamilyService = family.PlusPayFamilyService
typealias FamilyInviteInteractor = contacts.FamilyInviteInteractor
