package observable

import kotlin.reflect.KProperty

/**
 * Implements the core functionality of a property delegate for a mutable property.
 * @param value the initial value of the property.
 */
abstract class ObservableProperty<V>(
    private var value: V) {

    /**
     * The callback which is called before a property change.
     *
     * @param property the metadata for the property being modified.
     * @param oldValue the property's value before the change.
     * @param newValue the property's value after the change.
     * @return Returns `true` if the change should be accepted, `false` if it should be vetoed.
     */
    open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V): Boolean = true

    /**
     * The callback which is called after the change of the property is made.
     */
    open fun afterChange(property: KProperty<*>, oldValue: V, newValue: V) {}

    open operator fun getValue(thisRef: Any?, property: KProperty<*>): V = value

    open operator fun setValue(thisRef: Any?, property: KProperty<*>, newValue: V) {
        val oldValue = this.value
        if (!beforeChange(property, oldValue, newValue)) {
            return
        }
        this.value = newValue
        afterChange(property, oldValue, newValue)
    }

    override fun toString(): String = "ObservableProperty(value=$value)"
}
