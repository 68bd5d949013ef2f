package expr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import app.codec.BitLayout;
import app.diagnostics.MessageReporter;
import types.DataType;

/** Conversions between types (TypeConverter), their rank, and the overload a rank chooses (ConversionResolver). */
class TypeConversionTest {
    private final SchemaText schema = new SchemaText();
    private final TypeConverter types = new TypeConverter();

    @Test
    void wideningRanksBeforeExtensionBeforeNarrowing() throws Exception {
        assertEquals(ConversionRank.PROMOTION, types.rank(DataType.INT16_TYPE, DataType.INT64_TYPE));
        assertEquals(ConversionRank.PROMOTION, types.rank(DataType.UINT16_TYPE, DataType.INT64_TYPE));
        assertEquals(ConversionRank.EXTENSION, types.rank(DataType.INT32_TYPE, DataType.FLOAT64_TYPE));
        assertEquals(ConversionRank.CONVERSION, types.rank(DataType.FLOAT64_TYPE, DataType.INT32_TYPE));
        assertTrue(ConversionRank.PROMOTION.isBetterThan(ConversionRank.EXTENSION));
    }

    @Test
    void overloadWithTheCheapestConversionsWins() throws Exception {
        // abs(int64) by promotion, not abs(float64) or abs(money) by extension
        Value abs = (Value) schema.read("abs(int16(-4))");
        assertEquals(DataType.INT64_TYPE, abs.getType());
        assertEquals(4L, ((LongLiteral) abs).toLong());
        // float32 -> float64 is a promotion, -> money an extension
        assertEquals(DataType.FLOAT64_TYPE, ((Value) schema.read("abs(float32(-1.5))")).getType());
        // min(int64, int64) would narrow 2.5: min(float64, float64) takes both
        ExpressionBuilder builder = new ExpressionBuilder(new BitLayout(), new MessageReporter());
        assertEquals(TimeWindowOp.MIN_FLOAT64, builder.findFunction("min", LongLiteral.of(1), NumericConstant.of(2.5)));
    }

    @Test
    void callWithoutApplicableOverloadIsReported() throws Exception {
        assertInstanceOf(BinaryExpr.class, schema.read("abs('x') + 1"));
        assertEquals(List.of("Unknown function abs(string(1))"), schema.messages);
    }

    @Test
    void literalTakesTheExpectedOrCastType() throws Exception {
        Value single = schema.constant("float32", "1.5");
        assertEquals(DataType.FLOAT32_TYPE, single.getType());
        assertEquals(1.5, single.isBoolean().doubleValue());
        assertEquals(DataType.INT64_TYPE, schema.constant("int64", "uint16(3)").getType());
        Value truncated = (Value) schema.read("int32(2.7)");
        assertEquals(DataType.INT32_TYPE, truncated.getType());
        assertEquals(2L, ((LongLiteral) truncated).toLong());
        assertTrue(schema.messages.isEmpty(), schema.messages.toString());
    }

    @Test
    void incompatibleConversionIsAnError() throws Exception {
        assertThrows(IncompatibleTypesException.class,
                     () -> types.convert(BoolLiteral.TRUE, DataType.INT64_TYPE, false, null));
        schema.read("boolean", "1");
        assertEquals(List.of("Type int64 cannot be converted to boolean"), schema.messages);
    }
}
