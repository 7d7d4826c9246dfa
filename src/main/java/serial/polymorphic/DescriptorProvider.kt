/*
 * Declares a type that supplies a serial descriptor, tagged with a type parameter.
 */
package serial.polymorphic

import kotlinx.serialization.descriptors.SerialDescriptor

interface DescriptorProvider<T> {
    val descriptor: SerialDescriptor
}
