/*
 * Links a module id to an optional parent id, which may be null.
 */
package app.api.sequencer

data class Module(val moduleId: String, val parentId: String?)
