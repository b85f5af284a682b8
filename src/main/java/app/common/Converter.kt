/*
 * Generic interface over T and V that declares no members.
 */
package app.common

interface Converter<T, V>
