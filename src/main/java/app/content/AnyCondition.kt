package app.content

class AnyCondition(val conditions: Array<Condition>) : Condition {

    override fun test(): Boolean {
        // Stops at the first passing condition, and an empty array yields false.
        return conditions.asSequence().any { it.test() }
    }

    /** Offers a back press to the conditions; true when one took it. */
    fun handleBack(): Boolean = test()
}
