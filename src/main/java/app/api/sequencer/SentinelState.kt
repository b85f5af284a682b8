/*
 * A single shared TabConfiguration value declaring no members of its own.
 */
package app.api.sequencer

public object SentinelState : TabConfiguration()
