/*
 * Deferred action whose invoke result depends on kind. Kind 1 builds a DeviceInformation from the
 * application and its session manager. Kind 0 requires the context to be a DrawerMenuActivity. Any
 * other kind shows the unsupported-scheme toast and returns Unit.
 */
package app.activity;

import android.content.Context;

import java.util.Objects;

import diagnostics.DeviceInformation;
import edu.sfsu.m.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import welbemex.tordelor.application.TordelorApplication;
import app.utils.DialogHelper;

public final class ErrorReporter implements Function0 {
    public final int kind;
    public final Context context;

    @Override
    public final Object invoke() {
        int kind = this.kind;
        if (kind != 0) {
            // Every kind other than 0 and 1, for example 2, ends in the toast.
            if (kind != 1) {
                DialogHelper.showToast(this.context.getString(R.string.unsupported_scheme_error_description));
                return Unit.INSTANCE;
            }
            // For kind 1, context must be the TordelorApplication, or this cast fails.
            TordelorApplication tordelorApplication = (TordelorApplication) this.context;
            return DeviceInformation.DeviceInformationCreator.create(tordelorApplication, tordelorApplication.sessionManager);
        }
        Objects.requireNonNull((DrawerMenuActivity) this.context);
        throw null;
    }

    /**
     * The parameter order (context, kind) differs from the field order.
     */
    public ErrorReporter(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }
}
