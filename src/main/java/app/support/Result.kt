/*
 * Holds either a success value or a Failure wrapping a Throwable in one untyped field. Equality,
 * hashing and toString all go through that field, and exceptionOrNull returns the Throwable only
 * when the field holds a Failure.
 */
package app.support

import java.io.Serializable

class Result<out T>(val value: Any?) : Serializable {
	override fun equals(other: Any?): Boolean = other is Result<*> && value == other.value
	override fun hashCode(): Int = value?.hashCode() ?: 0
	/**
	 * A Failure prints as Failure(exception); any other value, null included, prints as
	 * Success(value).
	 */
	override fun toString(): String =
		if (value is Failure) value.toString() else "Success($value)"

	class Failure(val exception: Throwable) : Serializable {
		override fun toString(): String = "Failure(${exception})"
		override fun equals(other: Any?): Boolean =
			other is Failure && this.exception == other.exception
		override fun hashCode(): Int = exception.hashCode()
	}

	companion object {
		@JvmStatic
		fun exceptionOrNull(value: Any?): Throwable? = (value as? Failure)?.exception
	}
}
