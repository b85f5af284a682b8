/*
 * Returns device information made by DeviceInformation.create from the dependencies' context and
 * app id, calling create again each time.
 */
package app.entrypoint

import diagnostics.DeviceInformation

internal class ContentViewModelStoreProvider(private val dependencies: EntryPointDependenciesImpl) {

    operator fun invoke(): DeviceInformation {
        val impl = dependencies
        return DeviceInformation.create(impl.context, impl.getAppId())
    }
}
