package core

import app.auth.HttpRequestParams
import app.renvitro.MutableRenviTro
import app.renvitro.RenviTroCreator

/* The composition root's names for the HTTP fetcher of API requests and for a request's parameters. */
typealias ApiRequestQueue = app.auth.HttpRequester
typealias UrlRequest = HttpRequestParams

/** The parsed form of the requested URL, or null when it can't be parsed. */
fun UrlRequest.toRenviTro(): MutableRenviTro? = RenviTroCreator.create(requestUrl)
