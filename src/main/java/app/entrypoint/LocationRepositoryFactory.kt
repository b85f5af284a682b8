/*
 * Builds a LocationProviderLocationRepository from a request config and a Long argument, wiring in
 * the dependencies' location provider, a CurrentTimestampProvider for clock readings and
 * LocationRepositoryCallback; each call creates a new repository.
 */
package app.entrypoint

import location.LocationProviderLocationRepository
import location.LocationRequestConfig

internal class LocationRepositoryFactory(
    private val dependencies: EntryPointDependenciesImpl,
) : Function2<LocationRequestConfig, Long, LocationProviderLocationRepository> {
    override fun invoke(config: LocationRequestConfig, longValue: Long): LocationProviderLocationRepository {
        return LocationProviderLocationRepository(
            dependencies.getLocationProvider(),
            config,
            longValue,
            CurrentTimestampProvider(dependencies),
            LocationRepositoryCallback,
        )
    }
}
