package bankparams

/** Parameters the host keeps for bank requests; read as they stand when a request is made. */
interface BankParams
