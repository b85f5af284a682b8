package app.web

/**
 * Appends the given data using the format of multipart/form-data
 */
internal class MultipartFormAppender(
    private val builder: StringBuilder,
    private val boundary: String
) : Function3<Int, String, String, Unit> {
    /**
     * Key "a", value "1" and boundary "b" give: --b, then Content-Disposition: form-data;
     * name="a", a blank line, then 1, each ending in "\n".
     */
    override fun invoke(index: Int, key: String, value: String) {
        builder.append("--$boundary\n")
            .append("Content-Disposition: form-data; name=\"$key\"\n\n")
            .append("$value\n")
    }
}
