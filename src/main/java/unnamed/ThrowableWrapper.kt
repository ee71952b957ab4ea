/*
 * Wraps a Throwable by calling the held Constructor. caseId picks the arguments: message and
 * cause, cause only, or message or nothing followed by initCause. Any failure gives null, and a
 * caseId outside 0..3 throws at once.
 */
package unnamed

import java.lang.reflect.Constructor
import kotlin.jvm.internal.Lambda

/**通过构造器创建一个包装给定异常的异常实例
 * 如果构造失败则返回 null*/
class ThrowableWrapper(private val caseId: Int, private val target: Any) :
    Lambda<Throwable?>(1), (Throwable) -> Throwable? {

    override operator fun invoke(e: Throwable): Throwable? {
        if (caseId !in 0..3) throw KotlinNullPointerException()
        return (target as Constructor<*>)
            .runCatching {
                when (caseId) {
                    0 -> this.newInstance(e.message, e) as Throwable
                    1 -> this.newInstance(e) as Throwable
                    // initCause throws if the new instance already has a cause, and that also
                    // gives null.
                    2 -> (this.newInstance(e.message) as Throwable).also({ it.initCause(e) })
                    else -> (this.newInstance() as Throwable).also({ it.initCause(e) })
                }
            }.fold(onSuccess = {
                it
            }, onFailure = {
                null
            })
    }
}
