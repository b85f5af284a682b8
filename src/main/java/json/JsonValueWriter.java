/*
 * Writes objects as JSON text through an Android JsonWriter, acting as the context that object and
 * value encoders write into. encodeValue picks a form by the value's kind, and encodeField writes
 * a member name before handing its value to encodeValue; encoders call back into the add methods,
 * which recurse the same way. Many writes first call checkOpen, which stops use of the writer once
 * its open flag is false. The encoder maps, fallback encoder and null-skipping flag are fixed at
 * construction.
 */
package json;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class JsonValueWriter implements ObjectEncoderContext, ValueEncoderContext {
  public final JsonWriter writer;
  public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
  public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
  public final ObjectEncoder<Object> fallbackEncoder;
  public final boolean ignoreNulls;
  /**
   * While false, checkOpen throws IllegalStateException, so every call that checks it fails.
   */
  public boolean open = true;

  public JsonValueWriter(Writer out, Map<Class<?>, ObjectEncoder<?>> objectEncoders, Map<Class<?>, ValueEncoder<?>> valueEncoders, ObjectEncoder<Object> fallbackEncoder, boolean ignoreNullValues) {
    this.writer = new JsonWriter(out);
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
    this.ignoreNulls = ignoreNullValues;
  }

  @Override
  public ObjectEncoderContext add(FieldDescriptor key, long value) throws IOException {
    String name = key.getName();

    checkOpen();
    writer.name(name);
    checkOpen();
    writer.value(value);

    return this;
  }

  @Override
  public ObjectEncoderContext add(FieldDescriptor key, int value) throws IOException {
    String name = key.getName();

    checkOpen();
    writer.name(name);
    checkOpen();
    // The int is widened to long, so add(key, 5) writes "name": 5 just as the long overload does.
    writer.value((long)value);

    return this;
  }

  @Override
  public ValueEncoderContext add(String value) throws IOException {
    checkOpen();
    writer.value(value);

    return this;
  }

  @Override
  public ValueEncoderContext add(boolean value) throws IOException {
    checkOpen();
    writer.value(value);

    return this;
  }

  @Override
  public ObjectEncoderContext add(FieldDescriptor key, Object value) throws IOException {
    return encodeField(key.getName(), value);
  }

  /**
   * Checks run in this order: null, Number, arrays, Collection, Map, a registered object encoder,
   * a registered value encoder, Enum, then the fallback, so a Number or Map never reaches a
   * registered encoder.
   */
  public JsonValueWriter encodeValue(Object obj) throws IOException {
    int i;
    if (obj == null) {
      writer.nullValue();
      return this;
    } else if (obj instanceof Number) {
      writer.value((Number)obj);
      return this;
    } else if (obj.getClass().isArray()) {
      // A byte array becomes one Base64 string without line breaks rather than an array of
      // numbers; for example {1, 2, 3} is written as "AQID".
      if (obj instanceof byte[]) {
        byte[] bytes = (byte[])obj;
        checkOpen();
        writer.value(Base64.encodeToString(bytes, Base64.NO_WRAP));

        return this;
      } else {
        writer.beginArray();
        int length;
        if (obj instanceof int[]) {
          int[] intarr = (int[])obj;
          for (i = 0, length = intarr.length; i < length; ++i) {
            int item = intarr[i];
            writer.value(item);
          }
        } else if (obj instanceof long[]) {
          long[] longarr = (long[])obj;
          for (i = 0, length = longarr.length; i < length; ++i) {
            long item;
            item = longarr[i];
            checkOpen();
            writer.value(item);
          }
        } else if (obj instanceof double[]) {
          double[] doublearr = (double[])obj;
          for (i = 0, length = doublearr.length; i < length; ++i) {
            double item = doublearr[i];
            writer.value(item);
          }
        } else if (obj instanceof boolean[]) {
          boolean[] boolarr = (boolean[])obj;
          for (i = 0, length = boolarr.length; i < length; ++i) {
            boolean item = boolarr[i];
            writer.value(item);
          }
        } else if (obj instanceof Number[]) {
          Number[] numberarr = (Number[])obj;
          for (i = 0, length = numberarr.length; i < length; ++i) {
            Number item = numberarr[i];
            encodeValue(item);
          }
        } else {
          // Any other array is cast to Object[] and each element encoded recursively, so nested
          // arrays become nested JSON arrays.
          Object[] objarr = (Object[])obj;
          for (i = 0, length = objarr.length; i < length; ++i) {
            Object item = objarr[i];
            encodeValue(item);
          }
        }

        writer.endArray();
        return this;
      }
    } else if (obj instanceof Collection) {
      writer.beginArray();

      Collection coll = (Collection)obj;
      for (Object item : coll) {
        encodeValue(item);
      }
      
      writer.endArray();
      return this;
    } else if (obj instanceof Map) {
      writer.beginObject();

      Map map = (Map)obj;
      for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
        Object key = entry.getKey();
        try {
          // The key is cast before encodeField runs, so a non-String key fails before its name is
          // written and is reported as an EncodingException naming the key and its class.
          encodeField((String)key, entry.getValue());
        } catch (ClassCastException exception) {
          throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), exception);
        }
      }

      writer.endObject();
      return this;
    } else {
      ObjectEncoder encoder;
      ValueEncoder valueEncoder;

      // Lookup uses the exact runtime class, so a subclass of a registered class is not matched; a
      // found encoder writes its fields between the braces through this writer's add methods.
      encoder = (ObjectEncoder)objectEncoders.get(obj.getClass());
      if (encoder != null) {
        writer.beginObject();
        encoder.encode(obj, this);
        writer.endObject();

        return this;
      }

      valueEncoder = (ValueEncoder)valueEncoders.get(obj.getClass());
      if (valueEncoder != null) {
        valueEncoder.encode(obj, this);
        return this;
      }

      // Enums without a registered encoder are written as their constant name.
      if (obj instanceof Enum) {
        String name = ((Enum)obj).name();
        checkOpen();
        writer.value(name);

        return this;
      }

      // Anything still unmatched goes to the fallback encoder inside an object;
      // MapEntryEncoder.FALLBACK throws here with the type's name.
      encoder = this.fallbackEncoder;
      writer.beginObject();
      encoder.encode(obj, this);
      writer.endObject();

      return this;
    }
  }

  public JsonValueWriter encodeField(String name, Object obj) throws IOException {
    JsonValueWriter context = this;

    // With ignoreNulls set, a null value writes nothing, not even the member name; otherwise the
    // name is written followed by null, as in "a": null.
    if (ignoreNulls) {
      if (obj == null) return context;

      context.checkOpen();
      context.writer.name(name);

      return encodeValue(obj);
    }

    context.checkOpen();
    context.writer.name(name);
    if (obj == null) {
      context.writer.nullValue();
    } else {
      context = encodeValue(obj);
    }

    return context;
  }

  public void checkOpen() throws IOException {
    if (!this.open)
      throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
  }
}
