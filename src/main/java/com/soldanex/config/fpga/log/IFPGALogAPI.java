package com.soldanex.config.fpga.log;

/**
 * Interface to the FPGA log service
 */
public interface IFPGALogAPI
{
}
