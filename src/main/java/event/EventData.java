/*
 * Concrete event holding a payload with default priority and no code. Equality and hashing use
 * payload and priority only, matching any Event whose code is also null.
 */
package event;

import com.google.android.datatransport.Priority;

public final class EventData<T> extends Event<T> {
    public final T payload;

    public final Priority priority;

    @Override
    public Integer getCode() {
        return null;
    }

    @Override
    public T getPayload() {
        return payload;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    public EventData(T payload) {
        this.payload = payload;
        this.priority = Priority.DEFAULT;
    }

    @Override
    public String toString() {
        return "Event{" + "code=" + (Object) null + ", " + "payload=" + payload + ", " + "priority=" + priority + "}";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        else if (obj instanceof Event) {
            Event<?> event = (Event<?>) obj;
            // Also accepts other Event subclasses, provided their code is null and their payload
            // and priority are equal.
            return      (event.getCode() == null)
                    &&  (payload.equals(event.getPayload()))
                    &&  (priority.equals(event.getPriority()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 before mixing in each field, the code counting as 0; a null
        // payload makes this throw.
        int hashCode = 1;
        hashCode *= 1000003;
        // The code is always null and hashes to 0.
        hashCode *= 1000003;
        hashCode ^= (payload.hashCode());
        hashCode *= 1000003;
        hashCode ^= (priority.hashCode());
        return hashCode;
    }
}
