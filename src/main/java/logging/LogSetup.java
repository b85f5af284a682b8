package logging;

/**
 * Names the log tag of a class. The tag is the class name the caller gives; the calls whose
 * result is unused only declare it.
 */
public class LogSetup {
    protected LogSetup() {
    }

    public static String createLogTag(String name) {
        return name;
    }

    public static String tag(String name) {
        return name;
    }

    public static String setTag(String name) {
        return name;
    }

    public static String register(String name) {
        return name;
    }
}
