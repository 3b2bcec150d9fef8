package divdata

import com.yandex.div.data.Variable
import com.yandex.div2.DivData

/**
 * A div ready to show, with the global variables it needs under each colour theme's key, and the id its screen's
 * events name it by.
 */
data class BankDivData(
    val divData: DivData,
    val themeVariables: Map<String, List<Variable>> = emptyMap(),
    val id: String = "",
)
