/*
 * Wraps a snackbar so holders can only dismiss it.
 */
package app.snackbar

import com.google.android.material.snackbar.Snackbar

class SnackbarHandle(private val snackbar: Snackbar){

    /**
     * Dismiss this [SnackbarHandle]
     */
    fun dismiss(){
        snackbar.dismiss()
    }

}
