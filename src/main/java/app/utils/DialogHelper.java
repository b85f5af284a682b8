/*
 * Builds and shows this app's alert dialogs and toasts, and holds static click listeners that
 * dialogs share. Each listener dismisses its dialog through DialogExtensions.dismissSafely. The
 * two settings listeners then start a system settings screen from
 * TordelorApplication.instance.currentActivity and finish that activity, so that field must point
 * at a live activity. The builder helpers decide how the title and message are laid out, and the
 * show methods display dialogs through DialogExtensions.showSafely.
 */
package app.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import edu.sfsu.m.R;

import extensions.DialogExtensions;

import welbemex.tordelor.application.TordelorApplication;

public final class DialogHelper {
    /**
     * Opens this app's page in system settings, then finishes the current activity.
     * TordelorApplication.instance.currentActivity must be set when the button is tapped.
     */
    public static final DialogInterface.OnClickListener appSettingsListener = new DialogInterface.OnClickListener(){

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed before the activity it belongs to is finished.
            DialogExtensions.dismissSafely(dialog);
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            // A package-scheme URI carrying this app's package name selects this app's page in the
            // details settings screen.
            intent.setData(Uri.fromParts("package", TordelorApplication.instance.getPackageName(), null));
            TordelorApplication.instance.currentActivity.startActivity(intent);
            TordelorApplication.instance.currentActivity.finish();
        }
    };
    /**
     * Closes the dialog and does nothing else.
     */
    public static final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener(){

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            DialogExtensions.dismissSafely(dialog);
        }
    };
    /**
     * Follows the same steps as appSettingsListener, but opens the location-source settings
     * screen; the current activity is still finished afterward.
     */
    public static final DialogInterface.OnClickListener locationSettingsListener = new DialogInterface.OnClickListener(){

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            DialogExtensions.dismissSafely(dialog);
            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            TordelorApplication.instance.currentActivity.startActivity(intent);
            TordelorApplication.instance.currentActivity.finish();
        }
    };

    /**
     * Chooses the layout by which texts are empty. With no message, the title is shown as the body
     * and no title is set. With both texts, both are set. With only a message, only the message is
     * set. For example, ("Error", null) gives a dialog with no title whose body reads Error.
     */
    public static AlertDialog.Builder createDialogBuilder(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (TextUtils.isEmpty(message)) {
            builder.setMessage(title);
            return builder;
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
            builder.setMessage(message);
            return builder;
        }
        builder.setMessage(message);
        return builder;
    }

    public static AlertDialog buildAlertDialog(AppCompatActivity activity, String title, String message) {
        // Unlike createDialogBuilder, this sets the title and message exactly as given, even when
        // either is empty or null.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).create();
    }

    public static void showLocationServicesDialog(AppCompatActivity activity, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = DialogHelper.buildAlertDialog(activity, activity.getString(R.string.location_services_title), activity.getString(R.string.location_services_rqrd_body));
        // Only taps outside the dialog are blocked; the dialog's cancelable setting is left at its
        // default.
        dialog.setCanceledOnTouchOutside(false);
        // -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE. Continue runs the
        // caller's listener, while Settings opens location settings and finishes the current
        // activity.
        dialog.setButton(-2, activity.getString(R.string.btn_continue), listener);
        dialog.setButton(-1, activity.getString(R.string.common_settings), locationSettingsListener);
        DialogExtensions.showSafely(dialog);
    }

    public static Dialog showOkDialog(AppCompatActivity activity, String title, String message, DialogInterface.OnClickListener listener) {
        // A null title, or a null or finishing activity, returns null and shows nothing. A null
        // message is allowed; in that case the title becomes the body.
        if (title != null) {
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            AlertDialog.Builder builder = DialogHelper.createDialogBuilder(activity, title, message);
            String okText = activity.getString(android.R.string.ok);
            builder.setPositiveButton(okText, listener);
            AlertDialog dialog = builder.create();
            DialogExtensions.showSafely(dialog);
            return dialog;
        }
        return null;
    }

    /**
     * Explains a permission before it is requested. The dialog can't be cancelled, so the user
     * goes on through OK, whose listener makes the request.
     */
    public static void showIntroDialog(AppCompatActivity activity, String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = DialogHelper.createDialogBuilder(activity, title, message);
        builder.setPositiveButton(activity.getString(android.R.string.ok), listener);
        builder.setCancelable(false);
        DialogExtensions.showSafely(builder.create());
    }

    /**
     * The toast is moved onto the main thread through runOnUiThread on the current activity, so
     * this can be called from any thread as long as currentActivity is set.
     */
    public static void showToast(String message) {
        ToastRunnable toastRunnable = new ToastRunnable(message);
        TordelorApplication.instance.currentActivity.runOnUiThread(toastRunnable);
    }
}
