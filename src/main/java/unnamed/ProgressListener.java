package unnamed;

public interface ProgressListener {
	/**
	 * Used to indicate that the tracker has been started.
	 */
	void onStart();
	
	/**
	 * Used to indicate that the operation has been finished.
	 */
	void onFinish();
	
	/**
	 * Used to track the cancellation requests
	 * 
	 * @return <B>True</B> if cancellation is requested, false otherwise.
	 */
	boolean isCancelled();
	
	/**
	 * Reports an error.
	 * 
	 * @param errorMessage The details about the error.
	 */
	void onError(String errorMessage);
	
	/**
	 * Reports a custom message.
	 * 
	 * @param message The message to be reported.
	 */
	void onMessage(String message);
}
