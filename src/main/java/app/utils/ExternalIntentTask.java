/*
 * Action, callable from Kotlin as a no-argument function, that opens either an app's store page or
 * a fallback URL. When the stored intent names a package, only that package name is used: a VIEW
 * intent on a market details URI for it is started. Otherwise the fallback URL is opened through a
 * chooser whose title comes from a string resource. The stored intent itself is never started.
 */
package app.utils;

import timber.log.Timber;

import app.log.Log2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import edu.sfsu.m.R;

public final class ExternalIntentTask
implements Function0<Unit> {
    public final Context context;
    public final String fallbackUrl;
    public final Intent intent;

    @Override
    public final Unit invoke() {
        String packageName = this.intent.getPackage();
        if (packageName != null && !packageName.isEmpty()) {
            // normalizeScheme lowercases the URI's scheme before the VIEW intent is built.
            Uri uri = Uri.parse("market://details?id=" + packageName).normalizeScheme();
            Timber.d(new StringBuilder("Opening Play Store: ").append(uri.toString()).toString());
            this.context.startActivity(new Intent("android.intent.action.VIEW", uri));
        } else {
            Uri uri = Uri.parse(this.fallbackUrl);
            if (uri != null) {
                Uri normalizedUri = uri.normalizeScheme();
                String chooserTitle = this.context.getResources().getString(R.string.dialog_choose_application);
                Intent chooser = Intent.createChooser(new Intent("android.intent.action.VIEW", normalizedUri), chooserTitle);
                Timber.d(new StringBuilder("starting new activity: ").append(normalizedUri.getPath()).toString());
                this.context.startActivity(chooser);
            }
        }
        return Unit.INSTANCE;
    }

    public ExternalIntentTask(Intent intent, Context context, String fallbackUrl) {
        this.intent = intent;
        this.context = context;
        this.fallbackUrl = fallbackUrl;
    }
}
