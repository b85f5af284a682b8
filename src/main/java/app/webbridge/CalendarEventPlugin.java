/*
 * Turns a web bridge request into a calendar insert intent, prefilled from the start, end,
 * location, title, all-day, description and url parameters. The intent is handed to the callback
 * host with request code 88. When an activity result arrives with data, the plugin sends {"added":
 * true} to the request's callback id.
 */
package app.webbridge;

import android.content.Intent;
import android.provider.CalendarContract;

import androidx.appcompat.app.AppCompatActivity;
import logging.BridgeLog;
import app.renvitro.RenviTro;

import org.json.JSONException;
import org.json.JSONObject;

public final class CalendarEventPlugin extends WebBridgePlugin {
    public CalendarEventPlugin(RenviTro bridgeUrl, AppCompatActivity activity, JavaScriptCallbackHost registry) {
        super(bridgeUrl, activity, registry);
    }

    @Override
    public final void execute() {
        // Both references are weak and may already be cleared, and without them nothing can be
        // started.
        final AppCompatActivity activity = activityRef.get();
        final JavaScriptCallbackHost registry = registryRef.get();
        if (activity == null || registry == null) {
            BridgeLog.warn("chrome client activity reference is null");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);

        if (request.hasParameter("start")) {
            // Start and end are in seconds, and the extras take milliseconds, so 90 becomes 90000.
            // A zero, negative or non-numeric value is skipped.
            long startTimestamp = parseSeconds(request.getParameter("start"));
            if (startTimestamp > 0) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTimestamp * 1000);
            }
        }

        // Same rule as start: the value is in seconds and is skipped when zero, negative or not a
        // number.
        if (request.hasParameter("end")) {
            long endTimestamp = parseSeconds(request.getParameter("end"));
            if (endTimestamp > 0) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimestamp * 1000);
            }
        }

        if (request.hasParameter("location")) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION,
                    request.getParameter("location"));
        }

        if (request.hasParameter("title")) {
            intent.putExtra(CalendarContract.Events.TITLE, request.getParameter("title"));
        }

        String isAllDay = request.getParameter("allday");
        // Only the exact strings "true" and "1" mark the event all day, so "TRUE" or "yes" leave
        // it unset.
        if (isAllDay != null && (isAllDay.equals("true") || isAllDay.equals("1"))) {
            intent.putExtra(CalendarContract.Events.ALL_DAY, true);
        }

        // The description and url share one field, separated by a blank line. For example, "Lunch"
        // and a url give "Lunch", an empty line, then the url. A url alone gets no separator.
        StringBuilder descriptionStringBuilder = new StringBuilder(0);
        if (request.hasParameter("description")) {
            descriptionStringBuilder.append(request.getParameter("description"));
        }
        if (request.hasParameter("url")) {
            if (descriptionStringBuilder.length() > 0) {
                descriptionStringBuilder.append("\n\n");
            }
            descriptionStringBuilder.append(request.getParameter("url"));
        }
        if (descriptionStringBuilder.length() > 0) {
            intent.putExtra(CalendarContract.Events.DESCRIPTION,
                    descriptionStringBuilder.toString());
            descriptionStringBuilder.setLength(0);
        }
        // The host receives this plugin together with request code 88.
        registry.startForResult(intent, this, 88);

        return;
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data) {
        final AppCompatActivity activity = activityRef.get();
        final JavaScriptCallbackHost registry = registryRef.get();
        if (activity == null || registry == null) {
            BridgeLog.warn("chrome client activity reference is null");
            return;
        }
        // The result code is not checked, so any result that carries data is reported as added,
        // and a result without data sends nothing.
        if (data == null) {
            return;
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("added", true);
            registry.sendPayload(new JavaScriptCallbackPayload(this.callbackId,
                    jsonObject, null));
        } catch (JSONException ignored) {}
    }

    /**
     * Parse failures map to 0, which the callers treat the same as an absent value.
     */
    private static long parseSeconds(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
