package error;

import android.content.res.Resources;
import android.os.Parcelable;

import edu.sfsu.m.R;

// Error from determining the device location.
public final class LocationError extends ApiError {

  public static final Parcelable.Creator<ApiError> CREATOR = ApiError.CREATOR;

  // Creates a LocationError for an error code: 253 is a timeout, 254 means location is disabled; other codes get empty texts.
  public static LocationError fromLocationCode(int code) {
    // The application's resources, which TordelorApplication hands to NativeError when created.
    Resources res = NativeError.resources;

    String message, detail;

    switch (code) {
      case 253:
        message = res.getString(R.string.error_location_timeout);
        detail = res.getString(R.string.error_location_timeout_detail);
        break;
      case 254:
        message = res.getString(R.string.error_location_disabled);
        // The detail is an empty string, not null, so toString still appends " - ".
        detail = "";
        break;
      default:
        // Unknown codes keep their number but get empty texts. For example, code 7 gives "Error
        // (7):  - ".
        message = "";
        detail = "";
    }

    return new LocationError(code, message, detail);
  }

  public LocationError(int code, String message, String detail) {
    super(code, message, detail);
  }
}
