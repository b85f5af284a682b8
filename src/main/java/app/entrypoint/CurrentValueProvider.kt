/*
 * Returns the current navigation bar theme, or null when the site config or its theme is missing.
 */
package app.entrypoint

private class CurrentValueProvider(
    private val owner: EntryPointDependenciesImpl,
) : Function0<Any?> {
    override fun invoke(): Any? = owner.apiClient.siteConfigState.value?.siteTheme?.navigationBarTheme
}
