/*
 * Holds an error code with a message and optional detail, formats them for display, and moves them
 * across a Parcel. writeToParcel tags each error with its subclass name so that the shared CREATOR
 * can rebuild the same subclass from the code, tag, message and detail it reads back in that
 * order.
 */
package error;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable error with a code, a message and an optional detail.
 */
public abstract class ApiError implements Parcelable {
  public final int code;
  public String message;
  public String detail;

  @Override
  public final String toString() {
    // Example: code 404, message "Not found" and detail null give "Error (404): Not found"; a null
    // message or detail just drops its part.
    StringBuilder builder = new StringBuilder();
    builder.append("Error (");
    builder.append(this.code);
    builder.append(")");
    if (this.message != null) {
      builder.append(": ");
      builder.append(this.message);
    }
    if (this.detail != null) {
      builder.append(" - ");
      builder.append(this.detail);
    }
    return builder.toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Written in the order CREATOR reads it back: code, type, message, detail.
    out.writeInt(this.code);
    // The tag follows the runtime subclass, and these four tags are the ones CREATOR matches when
    // reading back.
    if (this instanceof error.ServerError) {
      out.writeString("Server");
    } else if (this instanceof error.NativeError) {
      out.writeString("Native");
    } else if (this instanceof error.GenericError) {
      out.writeString("Generic");
    } else if (this instanceof error.LocationError) {
      out.writeString("Location");
    }
    out.writeString(this.message);
    out.writeString(this.detail);
  }

  public static final Parcelable.Creator<ApiError> CREATOR
          = new Parcelable.Creator<ApiError>() {
    // A GenericError is rebuilt from message and detail alone, because its constructor fixes the
    // code at 0.
    public ApiError createFromParcel(Parcel in) {
      int code = in.readInt();
      String type = in.readString();
      String message = in.readString();
      String detail = in.readString();
      // Any tag other than "Server", "Native", "Generic" or "Location" makes this return null.
      return type.equals("Server")
              ? new error.ServerError(code, message, detail)
              : type.equals("Native")
              ? new error.NativeError(code, message, detail)
              : type.equals("Generic")
              ? new error.GenericError(message, detail)
              : type.equals("Location")
              ? new error.LocationError(code, message, detail)
              : null;
    }

    public ApiError[] newArray(int size) {
      return new ApiError[size];
    }
  };

  public ApiError(int code, String message, String detail) {
    this.code = code;
    this.message = message;
    this.detail = detail;
  }
}
