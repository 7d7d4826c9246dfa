/*
 * Wraps one s_2 value in a read-only ref property.
 */
package app.source.dropbox

import kotlin.jvm.internal.s_2

        class RefHolder(val ref: s_2)
