package db

import okhttp3.Headers
import okio.BufferedSource

/** Reads header lines from a source until an empty line. */
internal class HeaderReader(
    private val source: BufferedSource
) {
  /**
   * One budget of 256 * 1024 = 262144 shared by all header lines, not per line.
   */
  private var headerLimit: Long = 256 * 1024

  fun readHeaders(): Headers {
    val result = Headers.Builder()
    while (true) {
      val line = source.readUtf8LineStrict(headerLimit)
      headerLimit -= line.length.toLong()
      // An empty line ends the headers and is not added.
      if (line.isEmpty()) break
      result.addLenient(line)
    }
    return result.build()
  }

  /**
   * OkHttp's lenient split of a header line (its addLenient is internal): the name ends at the
   * first ':' after index 0, a leading ':' gives an empty name; the value is trimmed when added.
   * addUnsafeNonAscii still checks the name, so an empty or non-ASCII name throws.
   */
  private fun Headers.Builder.addLenient(line: String): Headers.Builder {
    val index = line.indexOf(':', 1)
    return when {
      index != -1 -> addUnsafeNonAscii(line.substring(0, index), line.substring(index + 1))
      line[0] == ':' -> addUnsafeNonAscii("", line.substring(1))
      else -> addUnsafeNonAscii("", line)
    }
  }
}
