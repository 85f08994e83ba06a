package androidx.databinding;

/**
 * The app's binding component, which DataBindingUtil passes to the bindings. All the app's binding
 * adapters are static, so it provides none.
 */
public interface DataBindingComponent {
}
