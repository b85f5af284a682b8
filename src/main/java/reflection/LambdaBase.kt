package reflection

import java.io.Serializable

/**
 * Base class for lambdas.
 *
 * @param arity Function arity
 */
internal abstract class LambdaBase<out R>(override val arity: Int) : FunctionWithArity<R>, Serializable {
    /**
     * Delegates to ReflectionHelper so lambdas do not print the default object form.
     */
    override fun toString(): String = ReflectionHelper.renderLambdaToString(this)
}
