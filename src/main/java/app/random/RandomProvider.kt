/*
 * Base for sources that hand out a java.util.Random on request.
 */
package app.random

import java.util.Random

public abstract class RandomProvider : RandomHolder() {
    public abstract fun getRandom(): Random
}
