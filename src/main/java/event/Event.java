package event;

import com.google.android.datatransport.Priority;
import com.google.auto.value.AutoValue;

/**
 * Immutable type class for event objects.
 */
@AutoValue
public abstract class Event<T> {
    /**
     * May be null; EventData always returns null.
     */
    public abstract Integer getCode();

    public abstract T getPayload();

    /**
     * Return the {@link Priority}.
     */
    public abstract Priority getPriority();
}
