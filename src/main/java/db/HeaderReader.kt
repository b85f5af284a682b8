package db

import kb.h_2
import xa.t_2

/** Reads header lines from a source until an empty line. */
internal class HeaderReader(
    private val source: h_2
) {
  /**
   * One budget of 256 * 1024 = 262144 shared by all header lines, not per line.
   */
  private var headerLimit: Long = 256 * 1024

  fun readHeaders(): t_2 {
    val result = t_2.a_2()
    while (true) {
      val line = source.R(headerLimit)
      headerLimit -= line.length.toLong()
      // An empty line ends the headers and is not added.
      if (line.isEmpty()) break
      result.b(line)
    }
    return result.d()
  }
}
