/*
 * Function type that takes no arguments and returns R when invoked.
 */
package app.functions

interface Function0<out R> : Function<R> {
    operator fun invoke(): R
}
