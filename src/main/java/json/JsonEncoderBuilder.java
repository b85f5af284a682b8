/*
 * Collects the encoders used to write objects as JSON: per-class object encoders and per-class
 * value encoders kept in two maps, a fallback for types with neither, and a flag for skipping
 * nulls. A new builder already handles strings, booleans and dates, and registrations chain
 * because each call returns the builder.
 */
package json;

import com.google.firebase.encoders.config.EncoderConfig;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public final class JsonEncoderBuilder implements EncoderConfig<JsonEncoderBuilder> {

  public static final DateEncoder DATE_ENCODER = new DateEncoder();

  public final HashMap objectEncoders;
  public final HashMap valueEncoders;
  public MapEntryEncoder fallbackEncoder;
  public boolean ignoreNulls = false;

  public JsonEncoderBuilder() {
    this.objectEncoders = new HashMap();
    this.valueEncoders = new HashMap();
    // The default fallback throws an EncodingException naming the type it has no encoder for.
    this.fallbackEncoder = MapEntryEncoder.FALLBACK;

    this.registerEncoder(String.class, StringValueEncoder.INSTANCE);
    this.registerEncoder(Boolean.class, BooleanValueEncoder.INSTANCE);
    this.registerEncoder(Date.class, DATE_ENCODER);
  }

  @Override
  public <U> JsonEncoderBuilder registerEncoder(Class<U> objectClass, ObjectEncoder<? super U> objectEncoder) {
    objectEncoders.put(objectClass, objectEncoder);
    // Removing the class from the other map keeps each class in at most one map, so the latest
    // registration, object or value, wins.
    valueEncoders.remove(objectClass);
    return this;
  }

  public <T> JsonEncoderBuilder registerEncoder(Class<T> objectClass, ValueEncoder<? super T> valueEncoder) {
    valueEncoders.put(objectClass, valueEncoder);
    objectEncoders.remove(objectClass);
    return this;
  }

  // Strings and booleans are written as JSON values as they are.
  public static final class StringValueEncoder implements ValueEncoder<String> {
    public static final StringValueEncoder INSTANCE = new StringValueEncoder();

    @Override
    public void encode(String value, ValueEncoderContext context) throws IOException {
      context.add(value);
    }
  }

  public static final class BooleanValueEncoder implements ValueEncoder<Boolean> {
    public static final BooleanValueEncoder INSTANCE = new BooleanValueEncoder();

    @Override
    public void encode(Boolean value, ValueEncoderContext context) throws IOException {
      context.add(value);
    }
  }

  // Date encoder that encodes dates as strings in the RFC 3339 format, in UTC.
  public static final class DateEncoder implements ValueEncoder {

    public static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
      // Fixing the zone at UTC is what makes the literal 'Z' in the pattern true; for example the
      // epoch instant formats as 1970-01-01T00:00:00.000Z.
      isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void encode(Object obj, Object context) throws IOException {
      // Casts without a check, so it expects a Date and a ValueEncoderContext.
      Date date = (Date) obj;
      ((ValueEncoderContext) context).add(isoFormat.format(date));
    }
  }
}
