/*
 * Adapts an ObserverCallback to Observer: b passes each value straight to the callback and a hands
 * back that same callback. Equality and hash code follow the wrapped callback, so two adapters
 * around one callback count as equal.
 */
package com.garrilin.ui.screens.main

import P6.b_2
import androidx.lifecycle.Observer
import kotlin.jvm.internal.h_2
import mainui.ObserverCallback

class FunctionObserver(private val function: ObserverCallback) : Observer<Any?>, h_2 {

    override fun a(): b_2<*> {
        return function
    }

    override fun b(value: Any?) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is h_2) {
            val otherReference: b_2<*> = other.a()
            val thisReference: b_2<*> = function
            return thisReference == otherReference
        }
        return false
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
