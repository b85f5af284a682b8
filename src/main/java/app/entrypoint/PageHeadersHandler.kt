/*
 * Merges hash values from response page headers into the session's current successful general API
 * result. Header names are matched case-insensitively against a fixed set, and any hash absent
 * from the headers keeps its previous value. When no known header arrives, the headers map is
 * null, or the session holds no success result, nothing is written; otherwise
 * GeneralApiResponseUpdater stores the rebuilt result.
 */
package app.entrypoint

import app.api.sequencer.GeneralApiResult.SuccessResult as SiteConfigApiResponse
import java.util.Locale

internal class PageHeadersHandler(
    private val dependencies: EntryPointDependenciesImpl,
) : Function1<Map<String, List<String>>?, Unit> {
    override fun invoke(it: Map<String, List<String>>?) {
        val value = dependencies.getSessionRunner().helloState.value
        val updater = GeneralApiResponseUpdater(dependencies)
        if (it != null) {
            val set = setOf(
                "x-tordelor-page-statehash",
                "x-tordelor-page-navigationmenuapihash",
                "x-tordelor-page-usermenuapihash",
                "x-tordelor-page-siteconfigapihash",
                "x-tordelor-page-unreadmessagecount"
            )

            // Keys are lowercased with Locale.ENGLISH so that, for example,
            // X-Tordelor-Page-StateHash matches the set, and only the last value of each header's
            // list is kept.
            val pageHeaders =
                it
                    .mapKeys { entry -> entry.key.lowercase(Locale.ENGLISH) }
                    .filterKeys { entry -> set.contains(entry) }
                    .mapValues { entry -> entry.value.last() }

            val intersections = pageHeaders.takeUnless { headers -> headers.isEmpty() }
            val generalApiResponse = if (intersections != null) {
                // only an existing response is updated; missing headers keep its values
                if (value is SiteConfigApiResponse) {
                    val stateHash = pageHeaders["x-tordelor-page-statehash"] ?: value.stateHash
                    val navigationMenuApiHash =
                        pageHeaders["x-tordelor-page-navigationmenuapihash"] ?: value.navigationMenuApiHash
                    val userMenuApiHash = pageHeaders["x-tordelor-page-usermenuapihash"] ?: value.userMenuApiHash
                    val siteConfigApiHash = pageHeaders["x-tordelor-page-siteconfigapihash"] ?: value.siteConfigApiHash

                    // deployHash is always copied from the existing result, since no header
                    // supplies it.
                    SiteConfigApiResponse(
                        stateHash,
                        value.deployHash,
                        navigationMenuApiHash,
                        userMenuApiHash,
                        siteConfigApiHash,
                    )
                } else
                    null
            } else
                null
            if (generalApiResponse != null) {
                updater.invoke(generalApiResponse)
            }
        }
    }
}
