// Stand-in for the reactive library's plugin error hook (shrunk name): an error with nowhere to go goes to the thread's uncaught-exception handler.
package unnamed;

public final class hi3 {
    public static void b(Throwable error) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, error);
    }
}
