/*
 * Pairs a persona id with a description that may be null.
 */
package app.messages

internal data class Persona(val id: String, val description: String?)
