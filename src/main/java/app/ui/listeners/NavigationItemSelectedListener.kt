package app.ui.listeners

import android.view.MenuItem
import androidx.databinding.InverseBindingListener
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Lets the bottom navigation select any tapped item and tells the binding that the selection
 * changed. The binding passes a fixed attribute id (5) that this listener does not need.
 */
@Suppress("DEPRECATION")
class NavigationItemSelectedListener(
    private val view: BottomNavigationView,
    private val listener: InverseBindingListener?,
    private val attributeId: Int,
) : BottomNavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        listener?.onChange()
        return true
    }
}
