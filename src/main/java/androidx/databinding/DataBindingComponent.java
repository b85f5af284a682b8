package androidx.databinding;

/**
 * The component interface that the data binding compiler generates for each app; this app's
 * bindings take no binding adapters from a component, so it declares none.
 */
public interface DataBindingComponent {
}
