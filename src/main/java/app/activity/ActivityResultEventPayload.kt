/*
 * Holds a request code, result code and optional Intent as one value.
 */
package app.activity

import android.content.Intent

data class ActivityResultEventPayload(val requestCode: Int, val resultCode: Int, val data: Intent?)
