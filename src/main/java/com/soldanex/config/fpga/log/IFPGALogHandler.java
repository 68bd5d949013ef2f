package com.soldanex.config.fpga.log;

/**
 * Called from the log-capture thread and from callers of LogCapture.logRecord.
 */
public interface IFPGALogHandler extends IFPGALogAPI
{
	/**
	 * Invoked when a message is logged
	 * 
	 * @param level        the logging level
	 * @param nanoTime     the time the message was logged on the FPGA
	 * @param messageText  the text of the message
	 */
	void logMessage(FPGALogLevel level, long nanoTime, String messageText);
}
