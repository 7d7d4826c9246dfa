/*
 * Picks one RandomProvider for the process when the companion first initializes: a
 * ThreadLocalRandomProvider when PlatformVersion reports an SDK below 34, otherwise a
 * DefaultRandomProvider. The companion also holds a shared serializable instance.
 */
package app.random

import app.platform.PlatformVersion
import app.random.platform.DefaultRandomProvider
import java.io.Serializable

public abstract class RandomHolder {
    public class SerializableRandomHolder : RandomHolder(), Serializable

    public companion object {
        public val defaultInstance: SerializableRandomHolder = SerializableRandomHolder()

        public val random: RandomProvider

        init {
            // The thread-local provider is used only when the SDK version is known and below 34.
            val sdkVersion = PlatformVersion.Holder.sdkVersion
            random = if (sdkVersion != null && sdkVersion < 34) {
                ThreadLocalRandomProvider()
            } else {
                DefaultRandomProvider()
            }
        }
    }
}
