@file:JvmName("ThemeValues")

package theme

import android.graphics.Color
import com.fasterxml.jackson.databind.JsonNode
import kotlin.math.roundToInt

/**
 * A colour from a theme value sent by the site: hex text "#RGB", "#RRGGBB" or "#AARRGGBB" (the
 * '#' may be left out), or a colour name such as "red". A missing, null, non-text or unreadable
 * value gives [default].
 */
fun parseColor(node: JsonNode?, default: Int): Int = colorOrNull(node) ?: default

/**
 * The colour under the first of [keys] in [theme] that holds a readable colour, so a newer key
 * can be listed before the older one it replaces; [default] when none does.
 */
fun parseColor(theme: JsonNode, default: Int, vararg keys: String): Int =
    keys.firstNotNullOfOrNull { colorOrNull(theme.get(it)) } ?: default

/**
 * A size from a theme value, rounded to a whole number: a plain number or "12px" is taken as it
 * is, "1.5em"/"1.5rem" is that many times [baseFontSize] and "50%" is that share of it. A missing,
 * null or unreadable value gives [default].
 */
fun parseSize(node: JsonNode?, default: Int, baseFontSize: Int): Int {
    if (node == null || node.isNull) return default
    if (node.isNumber) return node.asDouble().roundToInt()
    val match = SIZE.matchEntire(node.asText().trim().lowercase()) ?: return default
    val value = match.groupValues[1].toDouble()
    val size = when (match.groupValues[2]) {
        "em", "rem" -> value * baseFontSize
        "%" -> value * baseFontSize / 100
        else -> value
    }
    return size.roundToInt()
}

private val SIZE = Regex("""(-?\d*\.?\d+)\s*(px|em|rem|%)?""")

private fun colorOrNull(node: JsonNode?): Int? {
    if (node == null || !node.isTextual) return null
    val text = node.asText().trim()
    if (text.isEmpty()) return null
    val digits = text.removePrefix("#")
    val isHex = digits.isNotEmpty() && digits.all { it.digitToIntOrNull(16) != null }
    val colorString = when {
        isHex && digits.length == 3 -> "#" + digits.map { "$it$it" }.joinToString("")
        isHex && (digits.length == 6 || digits.length == 8) -> "#$digits"
        else -> text
    }
    return try {
        Color.parseColor(colorString)
    } catch (e: IllegalArgumentException) {
        null
    }
}
