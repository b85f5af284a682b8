/*
 * Adds a suppressed exception directly on API 19 or later, reading SDK_INT through reflection.
 * Below 19, it defers to PlatformSuppressor.
 */
package util.compat

import errors.PlatformSuppressor

internal open class SuppressedExceptionStrategy : PlatformSuppressor() {

	object SdkVersion {

		val sdkInt: Int? =

			try {
				val sdkVersion = Class.forName("android.os.Build\$VERSION")
				val sdkIntField = sdkVersion.getField("SDK_INT")
				val sdkIntValue = sdkIntField.get(null)
				if (sdkIntValue is Int) sdkIntValue else null
			} catch (e: Throwable) {
				// A reflection failure, a non-Int value, or a non-positive value yields null. Null
				// takes the direct addSuppressed branch.
				null
			}?.takeIf { it > 0 }

	}

	final override fun addSuppressed(cause: Throwable, exception: Throwable) {

		if (SdkVersion.sdkInt?.let { it < 19 } == true) {

			return super.addSuppressed(cause, exception)

		} else {

			cause.addSuppressed(exception)

		}

	}

}
