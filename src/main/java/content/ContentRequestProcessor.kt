package content

/*
 * The composition root's names for what a back press is offered to: each processor says whether it
 * took the press (closed a custom view, went back in a stack), and the composite asks them in turn.
 */
typealias ContentRequestProcessor = app.content.Condition
typealias CompositeContentRequestProcessor = app.content.AnyCondition
