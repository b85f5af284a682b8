/*
 * Forwards each LoginUrl's loginUrl downstream, emitting null in place of a null LoginUrl.
 */
package app.entrypoint

import biometric.LoginUrl
import kotlinx.coroutines.flow.FlowCollector

internal class MappedStringFlowCollector(private val downstream: FlowCollector<String?>) :
    FlowCollector<LoginUrl?> {

    override suspend fun emit(value: LoginUrl?) {
        downstream.emit(value?.loginUrl)
    }
}
