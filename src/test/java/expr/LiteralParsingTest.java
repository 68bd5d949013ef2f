package expr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.parse.ParseException2;
import types.DataType;

/** Literals as the lexer and the lookup parser read them. */
class LiteralParsingTest {
    private final SchemaText schema = new SchemaText();

    private Value value(String text) throws Exception {
        return (Value) schema.read(text);
    }

    @Test
    void integerTokens() {
        assertEquals(1000L, LongLiteral.parse("1_000").toLong());
        assertEquals(31L, LongLiteral.parse("0x1F").toLong());
        // all 64 bits, as an uint64 needs them
        assertEquals(-1L, LongLiteral.parse("0xFFFF_FFFF_FFFF_FFFF").toLong());
    }

    @Test
    void integerTooLargeIsReported() {
        assertThrows(ParseException2.class, () -> schema.read("1 + 9223372036854775808"));
        assertEquals(List.of("Invalid value '9223372036854775808'"), schema.messages);
    }

    @Test
    void floatAndDecimalTokens() throws Exception {
        assertEquals(0.5, value(".5").isBoolean().doubleValue());
        assertEquals(25.0, value("2.5e1").isBoolean().doubleValue());
        // money from its decimal text, at the scale of the type
        assertEquals(new BigDecimal("12.34500000"), ((DecimalConstant) value("money('12.345')")).getDecimalValue());
    }

    @Test
    void stringEscapes() throws Exception {
        assertEquals("a\tbAA", value("'a\\tb\\x41\\101'").asString());
        // an unknown escape keeps its character once, with a warning
        assertEquals("q", value("'\\q'").asString());
        assertEquals("Invalid escape sequence \\q", schema.messages.get(0));
    }

    @Test
    void timestampsReadAndWrittenWithAFormat() throws Exception {
        Value minute = value("timestamp('1970-01-01 00:01 +0000', 'yyyy-MM-dd HH:mm Z')");
        assertEquals(DataType.TIMESTAMP_TYPE, minute.getType());
        assertEquals(60_000_000_000L, ((LongLiteral) minute).toLong());
        assertEquals("2020-05-06 07:08",
                     value("string(16)(timestamp('2020-05-06 07:08', 'yyyy-MM-dd HH:mm'), 'yyyy-MM-dd HH:mm')").asString());
    }
}
