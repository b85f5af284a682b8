package app.content

import app.renvitro.MutableRenviTro

// Holds the parameters and navigator event
sealed class ContentConfigHolder(
    open val parameters: MutableRenviTro?,
    open val navigator: ContentEvent?
)
