/*
 * Compares dotted version strings of up to four numeric parts, and trims slashes from paths. The
 * comparator strips any leading non-digits, parses each side into four integers and compares them
 * part by part.
 */
package app.utils;

import timber.log.Timber;

import app.log.Log2;

import java.util.Comparator;


public final class VersionUtils {
    // Orders newer versions first.
    public static final Comparator<String> VERSION_COMPARATOR = new Comparator<String>(){

        @Override
        public final int compare(String lhs, String rhs) {
            int[] lhsParts = VersionUtils.parseVersionParts(lhs.replaceFirst("^[^0-9]+", ""));
            int[] rhsParts = VersionUtils.parseVersionParts(rhs.replaceFirst("^[^0-9]+", ""));
            int result = 0;
            // All four parts are compared and the first unequal part decides; for example, 2.10
            // sorts before 2.9 because 10 > 9.
            int count = Math.min(4, 4);
            for (int i = 0; i < count; ++i) {
                if (lhsParts[i] > rhsParts[i]) {
                    result = -1;
                    break;
                }
                if (lhsParts[i] < rhsParts[i]) {
                    result = 1;
                    break;
                }
            }
            return result;
        }
    };

    public static int compareVersions(String lhs, String rhs) {
        if (lhs != null && rhs != null) {
            return VERSION_COMPARATOR.compare(lhs, rhs);
        }
        // A null on either side logs which side was null and counts as equal.
        Timber.e(new StringBuilder("problem with version compare? LHS: ").append(lhs == null).append(" rhs ")
                .append(rhs == null).toString());
        return 0;
    }

    public static int[] parseVersionParts(String version) {
        // Missing parts stay 0, so 1.2 compares equal to 1.2.0.0.
        int[] parts = new int[]{0, 0, 0, 0};
        int partIndex = 0;
        for (int i = 0; i < version.length(); ++i) {
            char c = version.charAt(i);
            if ('0' <= c && '9' >= c) {
                parts[partIndex] = parts[partIndex] * 10 + Character.getNumericValue(c);
                continue;
            }
            // Parsing stops at the first character that is neither a digit nor a dot, or at a
            // fifth part. For example, 1.2.3.4.5 gives 1,2,3,4, and 3-beta gives 3,0,0,0.
            if (!(c == '.' && partIndex + 1 < 4)) break;
            ++partIndex;
        }
        return parts;
    }

    public static String trimSlashes(String s) {
        // Removes every leading and trailing slash; for example, //a/b/ becomes a/b.
        return s.replaceFirst("^[/]+", "").replaceFirst("[/]+$", "");
    }

    public static String trimTrailingSlashes(String s) {
        return s.replaceFirst("[/]+$", "");
    }
}
