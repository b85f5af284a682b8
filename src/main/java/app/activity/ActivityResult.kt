/*
 * Bundles an activity result's request code, result code and optional Intent.
 */
package app.activity

import android.content.Intent

data class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?)
