package config

/** How transfers are set up: whether a transfer between the user's own accounts skips the bank's check. */
class TransferConfigProvider(val isParamsBankCheckEnabled: Boolean)
