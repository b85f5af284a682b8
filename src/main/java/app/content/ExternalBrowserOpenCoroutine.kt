/*
 * Opens url in an external app by sending a view intent through the activity that the opener block
 * returns.
 */
package app.content

import androidx.appcompat.app.AppCompatActivity as Activity2
import android.content.Intent
import android.net.Uri

class ExternalBrowserOpenCoroutine(
  private val opener: ScopedBlock,
  private val url: String,
) {
  suspend operator fun invoke() {
    Intent(Intent.ACTION_VIEW).let {
      it.data = Uri.parse(url)
      (opener.block() as Activity2).startActivity(it)
    }
  }
}
