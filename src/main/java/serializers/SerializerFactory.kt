/*
 * Wraps kotlinx.serialization's internal array and list serializers in public factory functions,
 * and the file-level Suppress is what lets this module reference those internal classes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package serializers

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.ReferenceArraySerializer

/**
 * kClass gives the runtime element type used to build typed arrays.
 */
fun <T : Any, E : T?> referenceArraySerializer(kClass: KClass<T>, elementSerializer: KSerializer<E>) : ReferenceArraySerializer<T, E> {
    return ReferenceArraySerializer(
        kClass,
        elementSerializer
    )
}
fun <T> arrayListSerializer(elementSerializer: KSerializer<T>) = ArrayListSerializer<T>(
    elementSerializer
)
