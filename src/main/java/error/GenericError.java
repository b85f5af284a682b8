/*
 * Error whose code is always 0; it parcels and unparcels through the shared ApiError CREATOR.
 */
package error;

import android.os.Parcelable;

// Error with code 0.
public final class GenericError extends ApiError {

  public static final Parcelable.Creator<ApiError> CREATOR = ApiError.CREATOR;

  public GenericError(String message, String detail) {
    super(0, message, detail);
  }
}
