package screens

import android.content.Context
import android.os.Bundle
import android.view.View
import ru.elranor.android.sdk.navigator.api.TankerOrderScreenConfig
import ru.elranor.android.sdk.navigator.view.views.columnselector.ColumnSelectorView

/** The order sheet's first screen: the station's pumps (or car wash boxes) to choose from. */
class ColumnSelectorScreen(
    private val config: TankerOrderScreenConfig.Columns,
    private val canClose: Boolean,
) : ViewScreen {
    override fun createView(context: Context): View = ColumnSelectorView(context).apply {
        arguments = Bundle().apply {
            putSerializable("KEY_COLUMNS_CONFIG", config)
            putBoolean("KEY_CAN_CLOSE", canClose)
        }
    }
}
