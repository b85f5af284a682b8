/*
 * Routes a notification tap to TordelorContentActivity. When the url extra is non-empty, it passes
 * that URL along; otherwise it opens the content screen without a URL and logs a warning. It
 * finishes itself in both cases.
 */
package welbemex.tordelor.activity;

import android.content.Intent;
import android.os.Bundle;

import app.logging.Log2;

import androidx.appcompat.app.AppCompatActivity;

import welbemex.tordelor.content.TordelorContentActivity;

public class NotificationActivity extends AppCompatActivity
{

    public NotificationActivity()
    {
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        Intent intent = getIntent();
        Object obj = intent.getExtras();
        String s;
        if (obj != null)
        {
            // Because of the empty-string default, a missing url key yields "" rather than null,
            // so s is null only when there are no extras at all.
            s = ((Bundle) (obj)).getString("url", "");
        } else
        {
            s = null;
        }
        if (obj != null && s != null && !s.isEmpty())
        {
            Log2.debug((new StringBuilder()).append("Opening URL for active app: ").append(s).toString());
            // The URL is sent twice, under url and under NotificationActivity, together with the
            // STATE_NOTIFICATION_RECEIVED marker.
            obj = new Intent(this, TordelorContentActivity.class);
            ((Intent) (obj)).putExtra("url", s);
            ((Intent) (obj)).putExtra("NotificationActivity", s);
            ((Intent) (obj)).putExtra("STATE", "STATE_NOTIFICATION_RECEIVED");
            startActivity(((Intent) (obj)));
            finish();
            return;
        } else
        {
            intent = new Intent(this, TordelorContentActivity.class);
            Log2.warn("notification activity did not send url to open");
            startActivity(intent);
            finish();
            return;
        }
    }
}
