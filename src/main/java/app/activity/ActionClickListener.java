/*
 * Dispatches one dialog button click to one of three actions chosen by kind. Kind 0 releases a
 * waiting location-service request. Kind 1 tells a web bridge that geolocation is not available.
 * Any other kind turns a URL string into a RenviTro and routes it either to the switch handler's
 * location callback (site switch) or to its option callback with an API request chosen by path.
 */
package app.activity;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CompletableDeferred;

import app.api.sequencer.HelloApiRequest;
import app.api.sequencer.LocateSiteApiRequest;
import app.auth.HttpRequestParams;
import app.content.ContentEvent;
import app.content.WebContentRequest;
import app.renvitro.RenviTro;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import location.LocationSwitchDialogHandler;
import app.webbridge.JavaScriptCallbackHost;
import app.webbridge.WebBridgeGeolocationHandler;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Picks the branch in onClick and fixes what receiver and argument must hold. Kind 0 needs an
     * EnableLocationServiceRequester and a CompletableDeferred<Unit>. Kind 1 needs a
     * WebBridgeGeolocationHandler and a JavaScriptCallbackHost. Any other kind needs a
     * LocationSwitchDialogHandler and a String. A mismatched pair fails with a ClassCastException
     * only when the button is clicked.
     */
    public final int kind;
    public final Object receiver;
    public final Object argument;

    @Override // android.content.DialogInterface.OnClickListener
    @SuppressWarnings("unchecked")
    public final void onClick(DialogInterface dialogInterface, int which) {
        boolean matches;
        int kind = this.kind;
        if (kind == 0) {
            EnableLocationServiceRequester requester = (EnableLocationServiceRequester) this.receiver;
            CompletableDeferred<Unit> deferred = (CompletableDeferred<Unit>) this.argument;
            // The pending result is cleared before the deferred is completed, so code resumed by
            // the completion finds no pending result left.
            requester.pendingResult = null;
            deferred.complete(Unit.INSTANCE);
        } else if (kind == 1) {
            WebBridgeGeolocationHandler geolocationHandler = (WebBridgeGeolocationHandler) this.receiver;
            JavaScriptCallbackHost webBridge = (JavaScriptCallbackHost) this.argument;
            int handlerId = WebBridgeGeolocationHandler.HANDLER_ID;
            geolocationHandler.sendNotAvailable(webBridge);
        } else {
            LocationSwitchDialogHandler switchHandler = (LocationSwitchDialogHandler) this.receiver;
            String str = (String) this.argument;
            Function0<String> appUrlGetter = RenviTroCreator.getAppUrl;
            // Both static values must be set before a RenviTro can be built; otherwise the click
            // ends in the exception below.
            boolean initialized = appUrlGetter != null && RenviTroCreator.getBaseUrl != null;
            if (initialized) {
                // A null URL string gives no RenviTro, and the click is then ignored.
                RenviTroImpl renviTro = str == null ? null : new RenviTroImpl(str, appUrlGetter, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
                if (renviTro == null) {
                    return;
                }
                RenviTro target = renviTro;
                // A site switch goes out as a GET WebContentRequest carrying LoadedEvent, and the
                // path checks below are skipped.
                if (target != null && target.isSiteSwitch()) {
                    switchHandler.onLocationSelected.invoke(new WebContentRequest(renviTro, new HttpRequestParams(str, "GET", null, false, null), ContentEvent.LoadedEvent.INSTANCE, null, null, 3, renviTro));
                    return;
                }
                String path = renviTro.getPath();
                // The match is a case-sensitive substring test, so "/a/tordelor/hello.json?x=1"
                // matches but "/TORDELOR/hello.json" does not.
                if (path != null && StringsKt.contains(path, "/tordelor/hello.json", false)) {
                    matches = true;
                } else {
                    matches = false;
                }
                if (matches) {
                    switchHandler.onOptionClicked.invoke(new HelloApiRequest());
                    return;
                }
                String path2 = renviTro.getPath();
                // A path that matches neither endpoint makes the click do nothing.
                if (path2 != null && StringsKt.contains(path2, "/tordelor/locatesite.json", false)) {
                    switchHandler.onOptionClicked.invoke(new LocateSiteApiRequest());
                }
                return;
            }
            // sneakyThrow throws the checked Exception itself; the throw keyword only satisfies
            // the compiler.
            throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
        }
    }

    /**
     * The parameter order (receiver, argument, kind) differs from the field order.
     */
    public ActionClickListener(Object receiver, Object argument, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception passes up unwrapped and the
        // caller needs no throws clause.
        throw (T) thrown;
    }
}
