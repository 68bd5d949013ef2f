/*
 * Declares an empty class with no fields, methods or explicit constructor.
 */
package com.soldanex.config.fpga.log;

class EmptyLogHolder {
}
