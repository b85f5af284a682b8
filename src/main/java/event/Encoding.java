/*
 * Value type for an encoding name; equality and hashing use only the name, so distinct instances
 * with equal names match as map keys.
 */
package event;

public final class Encoding {
    /**
     * The string representation of the encoding's name.
     */
    public final String name;

    public Encoding(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Encoding)) {
            return false;
        }

        Encoding that = (Encoding) o;

        return this.name.equals(that.name);
    }

    @Override
    public String toString() {
        return "Encoding{name=\"" + name + "\"}";
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // The hash is 1000003 XOR the name's hash, e.g. a name hash of 0 gives 1000003.
        h ^= name.hashCode();
        return h;
    }
}
