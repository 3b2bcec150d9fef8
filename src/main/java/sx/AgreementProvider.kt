package sx

/** The same provider under the name the dashboard's files import. */
internal typealias AgreementProvider = agreement.AgreementProvider
