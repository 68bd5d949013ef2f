package expr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.codec.BitLayout;
import app.diagnostics.MessageReporter;
import app.render.SchemaParser;
import errors.LoadException;
import types.DataType;
import types.StringType;

/** Constant folding (ExprEvaluator) of the expressions of a schema, as the lookup parser builds them. */
class ConstantFoldingTest {
    private final SchemaText schema = new SchemaText();

    private long integer(String text) throws Exception {
        return ((LongLiteral) schema.read(text)).toLong();
    }

    @Test
    void integerArithmeticIs64Bit() throws Exception {
        assertEquals(41L, integer("6 * 7 - 0x10 % 5"));
        assertEquals(22L, integer("(~0 >>> 60) & 6 | 1 << 4"));
        // the sum wraps as on the 64 bit ALU of the appliance
        assertEquals(Long.MIN_VALUE, integer("9223372036854775807 + 1"));
        // an unsigned left operand takes the type of the other one, as an unsigned right one does
        assertEquals(7L, integer("uint32(5) + 2"));
        assertEquals(7L, integer("int16(5) + 2"));
    }

    @Test
    void floatAndMoneyValues() throws Exception {
        Value sum = (Value) schema.read("1 + 2.5");
        assertEquals(DataType.FLOAT64_TYPE, sum.getType());
        assertEquals(3.5, sum.isBoolean().doubleValue());
        Value money = schema.constant("money", "-1.25");
        assertEquals(new BigDecimal("-1.25000000"), ((DecimalConstant) money).getDecimalValue());
    }

    @Test
    void comparisonsAndLogicFoldToBooleans() throws Exception {
        assertSame(BoolLiteral.TRUE, schema.read("2 > 1 and 1 <= 1 and not (1.5 >= 2)"));
        assertSame(BoolLiteral.FALSE, schema.read("timestamp(5) < timestamp(3) or 1 != 1"));
        // a money compared with an integer is a boolean, the integer converted to money
        assertSame(BoolLiteral.TRUE, schema.read("money(1) == 1"));
        // the largest integer is greater than -1, although their difference overflows
        assertSame(BoolLiteral.TRUE, schema.read("9223372036854775807 > -1 and -9223372036854775807 < 1"));
        assertTrue(schema.messages.isEmpty(), schema.messages.toString());
    }

    @Test
    void stringConcatenationAddsTheLengths() throws Exception {
        Value text = (Value) schema.read("'ab' + 'c'");
        assertEquals("abc", text.asString());
        assertEquals(3, ((StringType) text.getType()).getLength());
    }

    @Test
    void operatorOfAnotherTypeIsReported() throws Exception {
        assertInstanceOf(ErrorExpr.class, schema.read("not 1"));
        assertInstanceOf(ErrorExpr.class, schema.read("true + 1"));
        assertEquals(List.of("Operator not cannot be applied to int64",
                             "Operator + cannot be applied to boolean and int64"), schema.messages);
    }

    @Test
    void divisionByZeroIsLeftToRunTime() throws Exception {
        assertInstanceOf(BinaryExpr.class, schema.read("1 / 0"));
        // not rewritten to 7 & -1 as a modulo by a power of two is
        BinaryExpr modulo = (BinaryExpr) schema.read("7 % 0");
        assertEquals(BinaryOp.MOD, modulo.getOp());
        assertTrue(schema.messages.isEmpty(), schema.messages.toString());
    }

    @Test
    void constantDefinitionsOfASchema() throws Exception {
        // A and B are folded (B reads A); C, divided by zero, has no value
        List<String> messages = new ArrayList<>();
        MessageReporter reporter = new MessageReporter((diagnostic, source) -> messages.add(diagnostic.getMessage()));
        File file = new File(getClass().getResource("/expr/constants.xml").toURI());
        assertThrows(LoadException.class, () -> new SchemaParser(new BitLayout()).parseSchemaFiles(file, null, reporter));
        assertEquals(List.of("The value must be a constant"), messages);
    }
}
