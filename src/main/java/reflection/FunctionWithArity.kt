package reflection

/**
 * Super interface of lambdas with a known 'arity' value.
 */
internal interface FunctionWithArity<out R> : Function<R> {
/**
 * Number of parameters
 */
    val arity: Int
}
