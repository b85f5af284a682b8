package app.menu

/** Names other files use for [BottomMenuItem]. */
typealias MenuItem = BottomMenuItem

typealias MenuItem2 = BottomMenuItem
