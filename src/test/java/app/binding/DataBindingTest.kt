/*
 * Checks that inflating the section header layout through DataBindingUtil gives the app's
 * ListItemBinding, registered as the root view's binding. Binding a SectionHeaderViewModel then
 * sets the label's text, color, visibility and padding and the frame's background. A second view
 * model with a blank title is bound to the same binding, which then shows the divider instead.
 */
package app.binding

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.content.viewmodel.SectionHeaderViewModel
import edu.sfsu.m.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import theme.NavigationMenuTheme
import theme.Padding

@RunWith(RobolectricTestRunner::class)
class DataBindingTest {

    /**
     * Only the first three positional arguments vary between cases; the other numbers and both
     * paddings are fixed, so the assertions depend only on the heading padding and the two colors.
     */
    private fun theme(headingPadding: Padding, textColor: Int, backgroundColor: Int) = NavigationMenuTheme(
        headingPadding, textColor, backgroundColor,
        0, 0, 0, 0, 0, 16f, 14f, Padding(0, 0, 0, 0), Padding(0, 0, 0, 0)
    )

    /**
     * DataBindingUtil finds the layout's binding through the app's mapper (by the root tag), and
     * the view model set as the layout's variable shows once the pending bindings run.
     */
    @Test
    fun inflatedLayoutShowsItsViewModel() {
        val context = RuntimeEnvironment.getApplication()
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(context), R.layout.navigation_menu_section_header_view_model, null, false
        )
        assertTrue(binding is ListItemBinding)
        assertSame(binding, DataBindingUtil.getBinding<ViewDataBinding>(binding.root))
        // Mapping the BR id back to its name confirms that BR.viewModel is the id the generated
        // binding knows as "viewModel".
        assertEquals("viewModel", DataBindingUtil.convertBrIdToString(BR.viewModel))

        val viewModel = SectionHeaderViewModel("Services", theme(Padding(8, 5, 6, 7), 0xff112233.toInt(), 0xff445566.toInt()))
        // setVariable returns true only when the binding has a variable with this id, so false
        // would mean the layout ignores the view model.
        assertTrue(binding.setVariable(BR.viewModel, viewModel))
        // Bindings apply lazily; running them now lets the view assertions see the new values.
        binding.executePendingBindings()

        // Smart cast after the type check gives access to the generated label, divider and frame
        // fields.
        binding as ListItemBinding
        assertEquals("Services", binding.label.text.toString())
        assertEquals(0xff112233.toInt(), binding.label.currentTextColor)
        assertEquals(View.VISIBLE, binding.label.visibility)
        assertEquals(View.GONE, binding.divider.visibility)
        assertEquals(24, binding.label.paddingTop)
        assertEquals(6, binding.label.paddingBottom)
        assertEquals(0xff445566.toInt(), (binding.frame.background as ColorDrawable).color)

        // A blank title shows the divider instead of the label.
        binding.setVariable(BR.viewModel, SectionHeaderViewModel(" ", theme(Padding(2, 0, 0, 0), 0, 0)))
        binding.executePendingBindings()
        assertEquals(View.GONE, binding.label.visibility)
        assertEquals(View.VISIBLE, binding.divider.visibility)
        assertEquals(6, binding.divider.minimumHeight)
        // The label ends up empty, so the earlier "Services" text does not stay behind after
        // rebinding.
        assertEquals("", binding.label.text.toString())
    }
}
