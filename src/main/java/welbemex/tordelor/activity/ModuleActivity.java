package welbemex.tordelor.activity;

import android.content.Intent;
import android.os.Bundle;

import e.e_2;

import welbemex.tordelor.content.TordelorContentActivity;

public class ModuleActivity extends e_2
{

    public ModuleActivity()
    {
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // Forwards the launching intent, with its action, data and extras, to the content screen,
        // then closes.
        startActivity((new Intent(intent)).setClass(this, TordelorContentActivity.class));
        finish();
    }
}
