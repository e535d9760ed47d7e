/*
 * Tracks a task's progress as a current value against a total length, alongside done and canceled
 * flags and a status message, and reports it as a whole percentage; init clears the flags and sets
 * a new length, while close fills the value to the length and marks the task done.
 */
package beldetia.alchemist.utils;

@Deprecated
public class AlchemistProgressMonitor {

	long taskLength, taskValue;
	boolean done, canceled;
	String message;
	
	public AlchemistProgressMonitor()
	{
		this.taskLength = 0;
		this.taskValue = 0;
		
	}
	
	public AlchemistProgressMonitor(long taskLength)
	{
		this.taskLength = taskLength;
		this.taskValue = 0;
	}
	
	public long getTaskLength() {
		return taskLength;
	}

	public void setTaskLength(long taskLength) {
		this.taskLength = taskLength;
	}
	
	public long getTaskValue() {
	
		return taskValue;
	}

	public void setTaskValue(long taskValue) {
		this.taskValue = taskValue;
		
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean cancel) {
		this.canceled = cancel;
	}

	public boolean isDone()
	{
		return done;
	}
	
	public void setDone(boolean finished) {
		this.done = finished;
	}
	
	public void reset()
	{
		taskValue = 0;
		canceled = done = false;
	}

	public int getProgressPercent() {
		
		// Multiplies before dividing so integer math keeps precision: value 30 of length 120 gives
		// 3000/120 = 25; a length of zero or less yields 0 instead of dividing by zero.
		return (taskLength > 0) ? (int)((taskValue*100) / taskLength) : 0;
	}

	public void setMessage(String s)
	{
		message = s;
	}
	
	public String getMessage()
	{
		return message;
	}

	
	public void close() {

		// Setting the value to the length makes getProgressPercent report 100 whenever the length
		// is positive.
		setTaskValue(getTaskLength());
		setDone(true);
	}

	public void init(int length) {

		reset();
		setTaskValue(0);
		setTaskLength(length);
	}

	public void set(int i) {
		setTaskValue(i);
		
	}
}
