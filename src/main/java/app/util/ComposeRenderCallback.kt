package app.util

import androidx.databinding.Observable

/**
 * Property-change callback that forwards every change to [content].
 */
internal class ComposeRenderCallback(
  private val content: (Observable?, Int) -> Unit
) : Observable.OnPropertyChangedCallback() {
  /**
   * The sender may be null; it is passed on unchanged with the property id.
   */
  override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
    content(sender, propertyId)
  }
}
