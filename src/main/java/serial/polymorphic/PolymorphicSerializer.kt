/*
 * Serializes values of an open class hierarchy by leaving subclass lookup to the kotlinx base
 * polymorphic serializer, and exposes a descriptor that is built lazily around the base class.
 */
package serial.polymorphic

import kotlin.reflect.KClass
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.AbstractPolymorphicSerializer

@OptIn(InternalSerializationApi::class)
class PolymorphicSerializer<T : Any>(
    override val baseClass: KClass<T>
) : AbstractPolymorphicSerializer<T>() {

    /**
     * In PUBLICATION mode concurrent threads may each build the descriptor, but only the first
     * result is kept.
     */
    private val descriptorLazy = lazy(LazyThreadSafetyMode.PUBLICATION) {
        val baseDescriptor = buildSerialDescriptor("kotlinx.serialization.Polymorphic", PolymorphicKind.OPEN) {
            // Element 0 is the type's serial name and element 1 the value, as the base serializer writes them.
            element("type", String.serializer().descriptor)
            // The value element is contextual because its real descriptor depends on the subclass
            // found at runtime; for a base class Shape it is named
            // kotlinx.serialization.Polymorphic<Shape>.
            element("value", buildSerialDescriptor("kotlinx.serialization.Polymorphic<${baseClass.simpleName}>", SerialKind.CONTEXTUAL))
        }
        PolymorphicDescriptor(baseDescriptor, baseClass)
    }


    override val descriptor: SerialDescriptor by descriptorLazy

    override fun toString(): String =
        "kotlinx.serialization.PolymorphicSerializer(baseClass: $baseClass)"
}
