@file:JvmName("GarleLixRequest")

package app.garlelix

import app.content.WebContentRequest

/**
 * Scheme of the JavaScript web-bridge URLs a page opens to call the app:
 * `kgobridge://<target>/<path>?statusCallback=<id>&...`.
 */
const val GARLELIX_SCHEME = "kgobridge"

fun WebContentRequest.isGarleLixRequest(): Boolean = renviTro.scheme == GARLELIX_SCHEME

/** The bridge target: the host of the bridge URL ("console", "page", "dialog"...). */
val WebContentRequest.bridgeTarget: String?
    get() = renviTro.host

/** The command path under the target ("/log", "/ready", "/back"...). */
val WebContentRequest.bridgePath: String?
    get() = renviTro.path
