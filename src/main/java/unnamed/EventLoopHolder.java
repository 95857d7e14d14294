package unnamed;

public abstract class EventLoopHolder {
   public static final ThreadLocal LOCAL_EVENT_LOOP = new ThreadLocal();

   // Returns the loop bound to the current thread, creating it on first use.
   public static TaskLoop getEventLoop() {
      ThreadLocal local = LOCAL_EVENT_LOOP;
      TaskLoop loop = (TaskLoop)local.get();
      if (loop == null) {
         loop = new ThreadTaskLoop(Thread.currentThread());
         local.set(loop);
      }

      return loop;
   }
}
