/* Stand-in for the coroutine library's context folding lambdas: kind 3 asks whether any element is copyable; other kinds add each element, a copyable one as its copy for the child. */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CopyableThreadContextElement;

public final class ContextFunction implements Function2 {
    private final int kind;

    public ContextFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object result, Object element) {
        if (kind == 3) {
            return (Boolean) result || element instanceof CopyableThreadContextElement;
        }
        Object copy = element instanceof CopyableThreadContextElement ? ((CopyableThreadContextElement) element).copyForChild() : element;
        return ((CoroutineContext) result).plus((CoroutineContext) copy);
    }
}
