package banksstate

internal typealias BanksState = wy.BanksState
internal typealias BanksEffect = wy.BanksViewState
