package device

import android.content.Context
import diagnostics.DeviceInformation
import diagnostics.DeviceMetadataRepository
import welbemex.tordelor.application.TordelorApplication

/**
 * The device details that diagnostic events carry, read afresh on each call from the
 * application and its stored installation and session ids.
 */
class DeviceInfo(
    private val application: () -> TordelorApplication,
    private val create: (Context, DeviceMetadataRepository) -> DeviceInformation,
) {
    fun current(): DeviceInformation = application().let { create(it, it.sessionManager) }
}
