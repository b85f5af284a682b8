package reflectionapi

/**
 * A container of declarations, such as a class; ClassHolder gives the Java class behind one.
 */
interface DeclarationContainer
