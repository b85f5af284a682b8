/*
 * Shows the settings screen: onCreate sets the activity layout, then replaces whatever sits in its
 * settings container with a new SettingsFragment and commits that.
 */
package welbemex.tordelor.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import edu.sfsu.m.R
import welbemex.tordelor.fragment.SettingsFragment

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        supportFragmentManager.beginTransaction().apply {
            this.replace(R.id.settings_container, SettingsFragment())
            this.commit()
        }
    }
}
