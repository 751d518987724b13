package com.amazon.device.ads;

/**
 * Holds information about an Error which occurred when the ad attempted to
 * load.
 */
public final class AdError {
	
	/**
	 * Represents the type of error that occurred causing the ad to fail
	 * loading.
	 */
	public enum ErrorCode {
		/**
		 * The ad could not be rendered due to a networking problem.
		 */
		NETWORK_ERROR,
		
		/**
		 * The ad could not be rendered due to a networking timeout.
		 */
		NETWORK_TIMEOUT,

		/**
		 * There was no ad available for the application.
		 */
		NO_FILL,

		/**
		 * There was an internal error in the SDK that prevented the ad from
		 * being properly rendered.
		 */
		INTERNAL_ERROR,
		
		/**
		 * The application implementation is improperly making a request which
		 * causes the failure (e.g. a malformed configuration or making a
		 * request before the previous request has finished).
		 */
		REQUEST_ERROR
	}
	
	/**
	 * Both fields are final, and the constructor is package-private, so only classes in this
	 * package can create an AdError and its code and message never change.
	 */
	private final ErrorCode errorCode;
	private final String message;
	
	/**
	 * Creates a new {@link AdError}.
	 * 
	 * @param errorCode The {@link ErrorCode} to associate with this error.
	 * @param message The error message, suitable for presentation to the user.
	 */
	AdError(final ErrorCode errorCode, final String message) {
		this.errorCode = errorCode;
		this.message = message;
	}
	
	/**
	 * @return The error code indicating the error type.
	 */
	public ErrorCode getErrorCode() {
		return errorCode;
	}

	/**
	 * @return An error message appropriate for presenting to the user or
	 * logging.
	 */
	public String getMessage() {
		return message;
	}
}
