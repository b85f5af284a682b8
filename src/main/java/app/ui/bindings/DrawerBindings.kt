/*
 * Binding helpers let a layout drive a DrawerLayout. One opens or closes the drawer from a
 * Boolean. The other connects a DrawerListenerHolder so that open and close events flow back to
 * its drawer. It tracks its listener on the view's tag, so at most one of its own listeners stays
 * attached.
 */
package app.ui.bindings

import android.view.View
import androidx.databinding.adapters.ListenerUtil
import androidx.drawerlayout.widget.DrawerLayout
import listeners.DrawerListenerHolder
import edu.sfsu.m.R

object DrawerBindings {

    @JvmStatic
    fun setDrawerOpen(drawerLayout: DrawerLayout, isOpen: Boolean) {
        // True opens and false closes, both at the gravity read from the layout's
        // foregroundGravity.
        when (isOpen) {
            true -> drawerLayout.openDrawer(drawerLayout.foregroundGravity)
            false -> drawerLayout.closeDrawer(drawerLayout.foregroundGravity)
        }
    }

    @JvmStatic
    fun setDrawerOpenListener(drawerLayout: DrawerLayout, listener: DrawerListenerHolder?) {
        // A null holder yields no new listener, so the steps below only detach the previously
        // tracked one.
        val newListener = listener?.let {
            object : DrawerLayout.DrawerListener {
                /**
                 * Slide and intermediate state changes are ignored; only fully opened and fully
                 * closed are reported.
                 */
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
                override fun onDrawerStateChanged(newState: Int) {}
                /**
                 * Reports the drawer state back to the holder: opened sets it open, closed sets it
                 * closed.
                 */
                override fun onDrawerOpened(drawerView: View) {
                    it.drawer.onDrawerOpenChanged(true)
                }

                override fun onDrawerClosed(drawerView: View) {
                    it.drawer.onDrawerOpenChanged(false)
                }
            }
        }

        // swap the tracked listener stored on the view's tag
        val currentListener =
            ListenerUtil.trackListener<DrawerLayout.DrawerListener>(drawerLayout, newListener, R.id.drawerOpenListener)

        // Detaching the old listener keeps repeated bindings from stacking listeners that would
        // each report every open and close.
        currentListener?.let { oldListener ->
            drawerLayout.removeDrawerListener(oldListener)
        }

        newListener?.let { drawerLayout.addDrawerListener(it) }
    }

}
