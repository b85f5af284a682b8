/*
 * Models connectivity as one of two states, Connected or Disconnected, each carrying an integer
 * reason code. Equality and hashing use only the class and the reason, so two Connected(2)
 * instances compare equal, while Connected(1) and Disconnected(1) differ.
 */
package app.network


sealed class ConnectionState {

    class Connected(val reason: Int) : ConnectionState() {

        override fun toString(): String {
            // Renders the reason through ConnectionReasons rather than as the raw integer.
            return "Connected(" + "reason=" + ConnectionReasons.connectedName(reason) + ')'
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Connected) return false
            return reason == other.reason
        }

        override fun hashCode(): Int {
            return reason.hashCode()
        }
    }
    class Disconnected(val reason: Int) : ConnectionState() {

        override fun toString(): String {
            return "Disconnected(" + "reason=" + ConnectionReasons.disconnectedName(reason) + ')'
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Disconnected) return false
            return reason == other.reason
        }

        override fun hashCode(): Int {
            return reason.hashCode()
        }
    }
}
