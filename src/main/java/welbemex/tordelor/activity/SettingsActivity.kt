package welbemex.tordelor.activity

import android.os.Bundle
import androidx.fragment.app.BackStackRecord
import e.Activity2
import edu.sfsu.m.R
import welbemex.tordelor.fragment.SettingsFragment

class SettingsActivity : Activity2() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // This runs on every onCreate, so a recreated activity also builds a new SettingsFragment
        // for settings_container.
        BackStackRecord(supportFragmentManager).apply {
            this.f(R.id.settings_container, SettingsFragment())
            this.c()
        }
    }
}
