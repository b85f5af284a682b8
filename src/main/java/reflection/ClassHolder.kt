package reflection

import reflectionapi.DeclarationContainer

/**
 * Gives access to the Java class behind a class reference.
 */
interface ClassHolder : DeclarationContainer {
    /**
     * ClassReference returns the exact class it was built from.
     */
    fun getJavaClass(): Class<*>
}
