package app.content

import app.renvitro.MutableRenviTro

/**
 * additionalRenviTro may be null; rootRenviTro is always required.
 */
data class Config(val rootRenviTro: MutableRenviTro, val additionalRenviTro: MutableRenviTro?)
