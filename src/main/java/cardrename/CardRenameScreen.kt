package cardrename

import com.yandex.bank.core.utils.dto.DataResponse
import divscreen.DivScreenEntity

/** The card-rename screen as the server lays it out. */
typealias CardRenameScreen = DataResponse<Result<DivScreenEntity>>
