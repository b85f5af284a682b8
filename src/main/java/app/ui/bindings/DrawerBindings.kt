package app.ui.bindings

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import app.ui.handlers.DrawerListenerHolder
import edu.sfsu.m.R

object DrawerBindings {

    @JvmStatic
    fun setDrawerOpen(drawerLayout: DrawerLayout, isOpen: Boolean) {
        when (isOpen) {
            true -> drawerLayout.s(drawerLayout.foregroundGravity)
            false -> drawerLayout.c(drawerLayout.foregroundGravity)
        }
    }

    @JvmStatic
    fun setDrawerOpenListener(drawerLayout: DrawerLayout, listener: ApiRequestRunner?) {
        val newListener = listener?.let {
            object : DrawerLayout.d {
                override fun a(drawerView: View, slideOffset: Float) {}
                override fun b() {}
                /**
                 * Reports the drawer state back to the holder: c sets it open, d sets it closed.
                 */
                override fun c(drawerView: View) {
                    (listener as DrawerListenerHolder).drawer.setOpen(true)
                }

                override fun d(drawerView: View) {
                    (listener as DrawerListenerHolder).drawer.setOpen(false)
                }
            }
        }

        val sdkInt = t0.a_2.a
        // swap the tracked listener stored on the view's tag
        val currentListener = drawerLayout.getTag(R.id.drawerOpenListener).also {
            drawerLayout.setTag(R.id.drawerOpenListener, newListener)
        }

        (currentListener as DrawerLayout.d?)?.let { oldListener ->
            drawerLayout.A?.remove(oldListener)
        }

        // Added only after the old listener is removed, so each DrawerLayout holds at most one
        // listener from this binding. A null listener just clears the previous one.
        newListener?.let { drawerLayout.a(it) }
    }

}
