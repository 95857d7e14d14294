/*
 * Builds the context for a new coroutine and searches a continuation's caller frames for a
 * creation probe. newCoroutineContext merges the scope's context with an added context through
 * plus, then appends the default dispatcher if the result has no interceptor. plus folds each
 * context to a flag with ContextFunction(3). Only when either flag is set does it rebuild the left
 * side with ContextFunction(4), and the right side with ContextFunction(5) when its flag is set,
 * before combining them.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

public abstract class CoroutineContextsKt {
   public static final CoroutineContext newCoroutineContext(CoroutineScope scope, CoroutineContext context) {
      CoroutineContext combined = plus(scope.getCoroutineContext(), context, true);
      CoroutineDispatcher dispatcher = Dispatchers.getDefault();
      // An interceptor already in the context is kept; the identity check skips the lookup when
      // the result is exactly the default dispatcher.
      return combined != dispatcher && combined.get(ContinuationInterceptor.Key) == null ? combined.plus(dispatcher) : combined;
   }

   public static final CoroutineContext plus(CoroutineContext context, CoroutineContext added, boolean isNewCoroutine) {
      Boolean initial = Boolean.FALSE;
      boolean contextFlag = (Boolean)context.fold(initial, new ContextFunction(3));
      boolean addedFlag = (Boolean)added.fold(initial, new ContextFunction(3));
      // When neither fold yields true, the standard plus is used, so elements of added replace
      // elements of context that have the same key.
      if (!contextFlag && !addedFlag) {
         return context.plus(added);
      }

      ContextFunction copier = new ContextFunction(4);
      EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;
      return ((CoroutineContext)context.fold(empty, copier)).plus((CoroutineContext)(addedFlag ? added.fold(empty, new ContextFunction(5)) : added));
   }

   // Walks caller frames up to a boundary frame and records the state on the first tracked frame found.
   public static final ProbeCoroutineCreated findCreatedFrame(Continuation owner, CoroutineContext context, Object state) {
      ProbeCoroutineCreated found = null;
      // The walk runs only for a stack-frame continuation whose context holds a TrackingKey
      // element; otherwise the method returns null.
      if (owner instanceof CoroutineStackFrame && context.get(TrackingKey.KEY) != null) {
         CoroutineStackFrame frame = (CoroutineStackFrame)owner;
         // The starting frame is checked only as a boundary and never as ProbeCoroutineCreated;
         // only its callers are tested, and the walk ends when the chain has no more callers.
         while (!(frame instanceof BoundaryFrame)) {
            frame = frame.getCallerFrame();
            if (frame == null) {
               break;
            }

            if (frame instanceof ProbeCoroutineCreated) {
               found = (ProbeCoroutineCreated)frame;
               break;
            }
         }

         if (found != null) {
            found.recordCreation(context, state);
         }

         return found;
      }

      return found;
   }
}
