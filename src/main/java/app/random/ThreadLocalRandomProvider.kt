/*
 * Supplies a Random by delegating each call to its RandomThreadLocal.
 */
package app.random

import java.util.Random

public class ThreadLocalRandomProvider : RandomProvider() {
    public val randomHolder = RandomThreadLocal()
    override fun getRandom(): Random = randomHolder.get()
}
