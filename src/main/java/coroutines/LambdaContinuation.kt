/*
 * Continuation for lambdas that also reports its arity as a function value.
 */
package coroutines

import kotlin.coroutines.Continuation
import reflection.FunctionWithArity
import reflection.ReflectionHelper

internal abstract class LambdaContinuation(
    override val arity: Int,
    continuation: Continuation<Any?>?
) : InterceptedContinuation(continuation), FunctionWithArity<Any> {
    /**
     * With no completion it renders as a lambda; otherwise it uses the inherited text.
     */
    override fun toString(): String =
        if (completion == null) ReflectionHelper.renderer.renderLambdaToString(this) else super.toString()
}
