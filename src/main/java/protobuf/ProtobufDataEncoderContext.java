package protobuf;

import com.google.firebase.encoders.FieldDescriptor;

/**
 * The field descriptors a map entry is written with: its key, then its value.
 */
public final class ProtobufDataEncoderContext {
    public static final FieldDescriptor MAP_KEY_DESC = FieldDescriptor.of("key");
    public static final FieldDescriptor MAP_VALUE_DESC = FieldDescriptor.of("value");

    private ProtobufDataEncoderContext() {
    }
}
