package content

/* The composition root's name for the scope and current-activity getter that dialogs are shown with. */
typealias DialogPresenter = app.content.ScopedBlock
