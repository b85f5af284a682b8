package app.renvitro

/**
 * The URL's parameters as a map, with the first value of each name.
 */
fun RenviTro.toParameters(): Map<String, String> =
    allParameters.filterValues { it.isNotEmpty() }.mapValues { it.value.first() }

/**
 * The URL whose file extension tells the content type to expect from it.
 */
fun RenviTro.getSupportedTypes(): String? = externalUrl
