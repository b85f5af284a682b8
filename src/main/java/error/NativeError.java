package error;

import android.content.res.Resources;
import android.os.Parcelable;

import edu.sfsu.m.R;

// Error produced by the app itself rather than by the server.
public final class NativeError extends ApiError {

  /**
   * Uses ApiError.CREATOR, which rebuilds a NativeError from the "Native" tag.
   */
  public static final Parcelable.Creator<ApiError> CREATOR = ApiError.CREATOR;
  
  /**
   * The application's resources, for the error text; the application sets them when it is
   * created (TordelorApplication.instance.getResources()), a test sets its own.
   */
  public static Resources resources;

  // Creates a JSON parse error that carries the exception's message as detail.
  public static NativeError fromException(Exception exception) {
    Resources res = resources;

    // Every parse error from this factory gets code 6938. The detail is the exception message,
    // which may be null.
    return new NativeError(6938, res.getString(R.string.error_json_parse), exception.getMessage());
  }
  
  public NativeError(int code, String message, String detail) {
    super(code, message, detail);
  }
}
