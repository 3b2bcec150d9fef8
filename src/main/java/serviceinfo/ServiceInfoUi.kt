package serviceinfo

import java.io.File

/** The service info screen as its presenter drives it. */
interface ServiceInfoUi {
    fun showServiceInfo(serviceData: List<PlusServiceInfoItemModel>)

    fun onLogsFileCreated(file: File)

    fun onLogsCreationError()
}
