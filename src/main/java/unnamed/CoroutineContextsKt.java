package unnamed;

public abstract class CoroutineContextsKt {
   public static final TaskContext newCoroutineContext(ScopeOwner scope, TaskContext context) {
      TaskContext combined = plus(scope.getContext(), context, true);
      BackgroundDispatcher dispatcher = DispatcherPool.DEFAULT;
      return combined != dispatcher && combined.get(DispatcherKey.KEY) == null ? combined.plus(dispatcher) : combined;
   }

   public static final TaskContext plus(TaskContext context, TaskContext added, boolean isNewCoroutine) {
      Boolean initial = Boolean.FALSE;
      boolean contextFlag = (Boolean)context.fold(initial, new ContextFunction(3));
      boolean addedFlag = (Boolean)added.fold(initial, new ContextFunction(3));
      if (!contextFlag && !addedFlag) {
         return context.plus(added);
      }

      ContextFunction copier = new ContextFunction(4);
      ContextKey empty = ContextKey.KEY;
      return ((TaskContext)context.fold(empty, copier)).plus((TaskContext)(addedFlag ? added.fold(empty, new ContextFunction(5)) : added));
   }

   // Walks caller frames up to a boundary frame and records the state on the first tracked frame found.
   public static final ProbeCoroutineCreated findCreatedFrame(Resumable owner, TaskContext context, Object state) {
      boolean isFrame = owner instanceof FrameLink;
      ProbeCoroutineCreated found = null;
      if (isFrame && context.get(TrackingKey.KEY) != null) {
         FrameLink frame = (FrameLink)owner;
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
