package webfactory

import android.content.Context
import com.yandex.plus.core.account.UserState
import com.yandex.plus.home.utils.LogsFileManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import metrica.PlusSdkConfig

/** What the home container builds each service information view from. */
internal class PlusServiceInfoViewFactory(
    val context: Context,
    val accountFlow: StateFlow<UserState>,
    val metricaIdentifiers: PlusSdkConfig,
    val mainDispatcher: CoroutineDispatcher,
    val ioDispatcher: CoroutineDispatcher,
    val logsFileManager: LogsFileManager,
)
