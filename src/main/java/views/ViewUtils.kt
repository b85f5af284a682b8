/*
 * Recursively gathers matching views: each group's direct matches first, then the matches from
 * each nested group in child order.
 */
package views

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

fun findViews(group: ViewGroup, predicate: (View) -> Boolean):List<View> {
    val views = mutableListOf<View>()
    views += group.children.filter(predicate)
    views += group.children.filter { it is ViewGroup }.flatMap { findViews(it as ViewGroup, predicate) }
    return views
}
