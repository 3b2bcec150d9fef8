package com.yandex.plus.pay.internal.feature.family

// Short names some files import; the classes are family.PlusPayFamilyService and contacts.FamilyInviteInteractor.
typealias PlusPayFamilyService = family.PlusPayFamilyService
typealias FamilyInviteInteractor = contacts.FamilyInviteInteractor
