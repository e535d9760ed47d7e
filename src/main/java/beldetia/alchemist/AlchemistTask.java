package beldetia.alchemist;

/**
 * A long running job of an Alchemist wizard. The progress page keeps a template task and runs
 * a clone of it with {@link #go(int)}: {@link #initializeTask()} runs at once, then
 * {@link #calculate()} and {@link #finished()} run in a worker thread. The page polls the
 * progress and {@link #isDone()} / {@link #isCanceled()}, which become true only after
 * {@link #finished()} has built the message.
 */
@Deprecated
public abstract class AlchemistTask implements Cloneable {

    /** Set when the task is canceled, or when the work stops before it is done. */
    protected volatile boolean canceled;

    /** Set by {@link #calculate()} when all the work is done. */
    protected volatile boolean done;

    /** Progress, 0..length of the task. */
    protected volatile int current;

    /** Summary of the run, built by {@link #finished()}. */
    protected volatile String statMessage;

    private long lengthOfTask;

    private long startTime;

    /** true after {@link #finished()} has returned */
    private volatile boolean ended;

    private Thread worker;

    /**
     * Prepares the run.
     * @return the length of the task, or 0 if it is unknown
     */
    protected abstract long initializeTask();

    /**
     * The work itself; it runs until done or canceled.
     */
    protected abstract void calculate();

    /**
     * Called when the work has finished or has been canceled.
     */
    protected void finished() {
    }

    /**
     * Initializes the task, then starts the work in a thread of the given priority.
     */
    public void go(int priority) {
        // Every run state is reset, so a task started again does not report the result of its
        // previous run.
        canceled = false;
        done = false;
        ended = false;
        current = 0;
        startTime = System.currentTimeMillis();
        lengthOfTask = initializeTask();
        worker = new Thread(() -> {
            try {
                calculate();
            } finally {
                // If calculate returns or throws without setting done, the run counts as canceled.
                // This is set before finished runs, so finished can already see it.
                canceled |= !done;
                finished();
                // This is set last, so isDone and isCanceled turn true only after finished has
                // built the message.
                ended = true;
            }
        }, getClass().getSimpleName());
        // Thread.setPriority throws IllegalArgumentException for a priority outside
        // MIN_PRIORITY..MAX_PRIORITY.
        worker.setPriority(priority);
        worker.start();
    }

    /**
     * Cancels the task; also wakes the worker if it waits.
     */
    public void stop() {
        canceled = true;
        if (worker != null) {
            // The interrupt only wakes a sleeping or waiting worker. calculate itself has to check
            // canceled to stop.
            worker.interrupt();
        }
    }

    public long getLengthOfTask() {
        return lengthOfTask;
    }

    public int getCurrent() {
        return current;
    }

    public boolean isDone() {
        return ended && !canceled;
    }

    public boolean isCanceled() {
        return ended && canceled;
    }

    public String getMessage() {
        return statMessage;
    }

    public String getElapsedTime() {
        return calcTime();
    }

    /**
     * @return the estimated time left, from the progress so far
     */
    public String getEstimatedTime() {
        if (current <= 0 || lengthOfTask <= 0) {
            return "unknown";
        }
        long elapsed = System.currentTimeMillis() - startTime;
        // With 30 s elapsed and 25 of 100 done: 30000 * 75 / 25 = 90000 ms, shown as "0:01:30".
        // Progress past the length gives 0 rather than a negative time.
        return format(elapsed * Math.max(0, lengthOfTask - current) / current);
    }

    /**
     * @return the time elapsed since the start
     */
    protected String calcTime() {
        return format(System.currentTimeMillis() - startTime);
    }

    private static String format(long millis) {
        long seconds = millis / 1000;
        // For example, 3725000 ms is 3725 s, which gives "1:02:05". Hours are not wrapped.
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * This is a shallow copy, so go must reset every run field before a clone starts.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
