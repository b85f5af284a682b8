/*
 * Plain ApiError subclass whose instances parcel under the "Server" tag and unparcel through the
 * shared ApiError CREATOR.
 */
package error;

import android.os.Parcelable;

// Error received from server.
public final class ServerError extends ApiError {

  public static final Parcelable.Creator<ApiError> CREATOR = ApiError.CREATOR;

  public ServerError(int code, String message, String detail) {
    super(code, message, detail);
  }
}
