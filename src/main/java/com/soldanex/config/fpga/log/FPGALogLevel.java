/*
 * Ties each level to its IFPGALogLevel number. The declaration order differs from those numbers,
 * so callers must use intValue, not ordinal.
 */
package com.soldanex.config.fpga.log;

public enum FPGALogLevel implements IFPGALogLevel
{
	DEBUG(IFPGALogLevel.DEBUG_LEVEL), ERROR(IFPGALogLevel.ERROR_LEVEL), FATAL(IFPGALogLevel.FATAL_LEVEL), INFO(IFPGALogLevel.INFO_LEVEL);

	private final int value;

	private FPGALogLevel(final int value)
	{
		this.value = value;
	}

	@Override
	public int intValue()
	{
		return this.value;
	}
}
