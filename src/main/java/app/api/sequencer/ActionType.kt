package app.api.sequencer

/** LoginApiResponse.actionType values: the response answers a login or a logout. */
object ActionType {
    const val LOGIN = 1
    const val LOGOUT = 2
}
