package app.content

/** What the content activity offers a back press to; true when the press was taken. */
typealias BackHandler = AnyCondition
