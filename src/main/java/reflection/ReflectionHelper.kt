package reflection

/**
 * Renders a lambda as its function type, such as "kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>".
 */
internal object ReflectionHelper {
    val renderer: ReflectionHelper get() = this

    fun renderLambdaToString(lambda: Any): String =
        (lambda.javaClass.genericInterfaces.firstOrNull() ?: lambda.javaClass).toString()
}
