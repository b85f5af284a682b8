/*
 * Starts activities for a string that may be a package name, an intent URI or a plain URL.
 * openAppOrUrl tries these readings in that order and returns whether anything was started. When
 * several activities match and none is the default, it builds a chooser of explicit intents.
 * openUrl launches a plain VIEW intent and passes the case of no handler to ErrorReporter.
 */
package app.utils;

import timber.log.Timber;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.activity.ErrorReporter;

import app.log.Log2;


public final class IntentLauncher {

    public static boolean openAppOrUrl(Context context, String target) {
        PackageManager packageManager = context.getPackageManager();
        // An installed package with a launcher entry is opened directly; any other string goes on
        // to the URI handling below.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(target);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
            return true;
        }
        Intent intent;
        try {
            // After parsing, the intent is limited to browsable activities, its explicit component
            // and selector are dropped, and the four URI-permission grant flags are cleared. As a
            // result, the target string cannot pick a specific component or carry URI grants.
            intent = Intent.parseUri(target, 0);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        } catch (Exception e) {
            // Any parse failure falls back to a plain VIEW intent on the raw string.
            intent = new Intent("android.intent.action.VIEW", Uri.parse(target));
        }
        // If no activity matches, the method returns false without starting anything.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        if (activities.size() > 0) {
            // No default handler: let the user pick among the matching activities.
            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null && intent.resolveActivity(packageManager) == null) {
                // Each copy is pinned to one matching activity;
                // one copy is the chooser's target and the rest are its initial intents.
                ArrayList<Intent> targetIntents = new ArrayList<>();
                for (ResolveInfo info : activities) {
                    String packageName = info.activityInfo.packageName;
                    // Each copy is made from the previous copy, and only the component and package
                    // change, so every copy keeps the action, data and categories.
                    intent = new Intent(intent);
                    ActivityInfo activityInfo = info.activityInfo;
                    intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                    intent.setPackage(packageName);
                    targetIntents.add(intent);
                }
                Intent chooser = new Intent("android.intent.action.CHOOSER");
                // With three matches, the third copy becomes EXTRA_INTENT and the first two go
                // into EXTRA_INITIAL_INTENTS.
                chooser.putExtra("android.intent.extra.INTENT", targetIntents.remove(targetIntents.size() - 1));
                chooser.putExtra("android.intent.extra.INITIAL_INTENTS",
                        targetIntents.toArray(new Parcelable[targetIntents.size()]));
                context.startActivity(chooser);
                return true;
            }
            // NEW_TASK is needed when context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static void openUrl(Context context, String url) {
        Timber.d("openURL " + url);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        // The ErrorReporter is created before the launch but invoked only when no activity handles
        // the URL; any other exception from startActivity propagates.
        ErrorReporter errorReporter = new ErrorReporter(context, 2);
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            errorReporter.invoke();
        }
    }
}
