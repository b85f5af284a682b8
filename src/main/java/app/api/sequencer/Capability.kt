/*
 * Pairs a capability name with a flag telling whether it is enabled.
 */
package app.api.sequencer

data class Capability(val capabilityName: String, val isEnabled: Boolean)
