package app.binding;

/**
 * Variable ids of the data-binding layouts. Every layout binds its view model as variable 7, the
 * id each binding passes to notifyPropertyChanged when a view model is set.
 */
public final class BR {
    public static final int viewModel = 7;
}
