/*
 * Forwards a copy of its launch intent, with the same action, data and extras, to
 * TordelorContentActivity and closes itself at once.
 */
package welbemex.tordelor.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import welbemex.tordelor.content.TordelorContentActivity;

public class ModuleActivity extends AppCompatActivity
{

    public ModuleActivity()
    {
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        Intent intent = getIntent();
        startActivity((new Intent(intent)).setClass(this, TordelorContentActivity.class));
        finish();
    }
}
