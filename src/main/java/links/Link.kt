package links

import app.renvitro.MutableRenviTro

/** A link the app opens: its parsed URL. */
typealias Link = MutableRenviTro

val Link.url: String? get() = externalUrl
