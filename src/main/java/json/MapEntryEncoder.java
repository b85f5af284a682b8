/*
 * Object encoder whose behaviour is chosen by a mode number fixed at construction and shared
 * through two ready instances. FALLBACK rejects any object by throwing; MAP_ENTRY, like any mode
 * other than 0, writes a Map.Entry as two fields named by the map key and map value descriptors of
 * ProtobufDataEncoderContext.
 */
package json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.Map;

import protobuf.ProtobufDataEncoderContext;

// Mode 0 is the fallback for types without a registered encoder; mode 1 encodes Map.Entry objects as key and value fields.
public final class MapEntryEncoder implements ObjectEncoder {

  public static final MapEntryEncoder FALLBACK = new MapEntryEncoder(0);
  public static final MapEntryEncoder MAP_ENTRY = new MapEntryEncoder(1);

  public final int mode;

  @Override
  public void encode(Object obj, Object context) throws IOException {
    switch (mode) {
      case 0: {
        ObjectEncoderContext fallbackContext = (ObjectEncoderContext) context;
        JsonEncoderBuilder.DateEncoder dateEncoder = JsonEncoderBuilder.DATE_ENCODER;
        // The message carries the canonical class name, which is null for anonymous and local
        // classes.
        throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
      }
      default:
        // Unchecked cast: any object that is not a Map.Entry fails here with ClassCastException.
        Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) obj;
        ObjectEncoderContext entryContext = (ObjectEncoderContext) context;
        entryContext.add(ProtobufDataEncoderContext.MAP_KEY_DESC, entry.getKey());
        entryContext.add(ProtobufDataEncoderContext.MAP_VALUE_DESC, entry.getValue());
    }
  }

  public MapEntryEncoder(int mode) {
    this.mode = mode;
  }
}
