package app.content

class AnyCondition(val conditions: Array<Condition>) : Condition {

    override fun test(): Boolean {
        // Stops at the first passing condition, and an empty array yields false.
        return conditions.asSequence().any { it.test() }
    }
}
