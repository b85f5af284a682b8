/*
 * Shows a credential prompt on the main thread for an HTTP authentication challenge and hands the
 * typed user name and password to CredentialAuthenticator.loginFromDialog along with the pending
 * login. The pending login is the only state shared with the authenticator, and this class touches
 * only its response, closing it on every path that ends without a login attempt.
 */
package app.auth;

import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import extensions.DialogExtensions;

import okhttp3.Challenge;
import okhttp3.Response;

import welbemex.tordelor.application.TordelorApplication;

/**
 * Posted to the main thread by CredentialAuthenticator.showAuthDialog. Asks for a user name and
 * password for the challenged host (the realm, if any, is the message) and continues the pending
 * login with them. Cancelling, or having no activity to show the dialog in, closes the pending
 * response instead.
 */
public final class AuthDialogRunnable implements Runnable {
    private final Response response;
    private final Challenge challenge;
    private final CredentialAuthenticator.PendingLogin pendingLogin;

    public AuthDialogRunnable(Response response, Challenge challenge, CredentialAuthenticator.PendingLogin pendingLogin) {
        this.response = response;
        this.challenge = challenge;
        this.pendingLogin = pendingLogin;
    }

    @Override
    public final void run() {
        final AppCompatActivity activity = TordelorApplication.instance.currentActivity;
        // A finishing activity can no longer show a dialog, so it counts the same as having none,
        // and the response is closed at once.
        if (activity == null || activity.isFinishing()) {
            closePendingResponse();
            return;
        }

        final EditText username = new EditText(activity);
        username.setHint("User name");
        username.setInputType(InputType.TYPE_CLASS_TEXT);
        final EditText password = new EditText(activity);
        password.setHint("Password");
        // Combining the text class with the password variation masks what is typed.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout fields = new LinearLayout(activity);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(username);
        fields.addView(password);

        // The dialog is not cancelable, so back presses and outside taps cannot dismiss it; only
        // the two buttons end it, and each one either logs in or closes the response.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(response.request().url().host())
                .setMessage(challenge != null ? challenge.realm() : null)
                .setView(fields)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The texts are read when OK is pressed, so the latest input is sent;
                        // empty fields go through as empty strings.
                        CredentialAuthenticator.loginFromDialog(activity, username.getText().toString(), password.getText().toString(), pendingLogin);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        closePendingResponse();
                    }
                })
                .create();
        DialogExtensions.showSafely(dialog);
    }

    private void closePendingResponse() {
        // The pending login may hold no response, and then there is nothing to release.
        if (pendingLogin.response != null) {
            pendingLogin.response.close();
        }
    }
}
