/*
 * Returns true when ThreadInfo.threadName contains "Firebase Background Thread #", matched
 * case-sensitively. The constructor arguments only go to FunctionReferenceImpl.
 */
package firebase.threads

import kotlin.jvm.internal.FunctionReferenceImpl

class BackgroundThreadCheck(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any {
    override fun invoke(): Any {
        return ThreadInfo.threadName.contains("""Firebase Background Thread #""", false)
    }
}
