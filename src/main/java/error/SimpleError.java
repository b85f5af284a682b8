/*
 * Error subclass that parcels with no type tag; its own CREATOR reads the code and message back
 * and sets detail to an empty string.
 */
package error;

import android.os.Parcel;
import android.os.Parcelable;

// Error that parcels only its code and message.
public final class SimpleError extends ApiError {
  public final int code;

  public String message;

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    out.writeInt(this.code);
    out.writeString(this.message);
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<ApiError> CREATOR = new Parcelable.Creator<ApiError>() {
    public ApiError createFromParcel(Parcel in) {
      return new SimpleError(in.readInt(), in.readString(), "");
    }

    public ApiError[] newArray(int size) {
      return new ApiError[size];
    }
  };

  /**
   * Passes all three values to ApiError and also stores code and message in this class's own
   * fields, which writeToParcel reads.
   */
  public SimpleError(int code, String message, String detail) {
    super(code, message, detail);

    this.code = code;
    this.message = message;
  }
}
