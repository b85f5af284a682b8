package app.util

/**
 * Sealed ADT encapsulating the result of an operation that can succeed or fail.
 *
 * In the `Success` case, there isn't an additional convey information other than
 * the fact that the operation has completed successfully.
 *
 * In the `Failure` case, there isn't an additional convey information other than
 * the fact that the operation has failed.
 */
sealed class Outcome {
  /**
   * The operation has completed successfully.
   */
  object Success : Outcome()

  /**
   * The operation has failed.
   */
  object Failure : Outcome()
}
