package com.soldanex.config.fpga.log;

/**
 * Interface definition for FPGA logging levels
 */
public interface IFPGALogLevel extends IFPGALogAPI
{
	/**
	 * These values are the low four bits of a message header; 4 marks a fatal record.
	 */
	int ERROR_LEVEL = 1;
	int DEBUG_LEVEL = 2;
	int INFO_LEVEL = 3;
	int FATAL_LEVEL = 4;

	/**
	 * Retrieve the <code>int</code> value of the logging level
	 * 
	 * @return the numeric logging level
	 */
	int intValue();
}
