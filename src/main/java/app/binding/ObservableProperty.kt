package app.binding

import androidx.databinding.BaseObservable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ObservableProperty<P>(
    private val bindingId: Int,
    private var value: P,
    private val onChange: ((Pair<P, P>) -> Unit)?
) : ReadWriteProperty<BaseObservable, P> {

    override fun getValue(thisRef: BaseObservable, property: KProperty<*>): P = value

    /**
     * Equal values are ignored, so neither the binding nor onChange fires; onChange gets (old,
     * new) only after the new value is stored.
     */
    override fun setValue(thisRef: BaseObservable, property: KProperty<*>, newValue: P) {

        //Guard against multiple update signals
        if (value == newValue) return

        //Keep the previous and the new value for the listener
        val change = Pair(value, newValue)

        //Set internal value
        value = newValue

        //Notify updates
        thisRef.notifyPropertyChanged(bindingId)

        //Notify update listener
        onChange?.invoke(change)
    }
}
