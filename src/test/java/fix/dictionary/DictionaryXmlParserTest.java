package fix.dictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

class DictionaryXmlParserTest
{
	@Test
	void readsSmallDictionary() throws Exception
	{
		DictionaryView dict;
		try (InputStream in = getClass().getResourceAsStream("/fix/dictionary.xml"))
		{
			dict = new DictionaryXmlParser().readFix(in, new DataDictionary(FixVersion.FIX44, null));
		}

		FieldDef sendingTime = dict.getFieldByName("SendingTime");
		assertEquals(52, sendingTime.tag());
		assertEquals("yyyyMMdd-HH:mm:ss.SSS".length(), sendingTime.length());
		assertTrue(dict.getFieldByNumber(146).isGroup());
		assertTrue(dict.getFieldByNumber(35).type instanceof EnumDataType);

		MessageDef request = dict.getMessageByType("V");
		assertEquals("MarketDataRequest", request.getName());
		// SendingTime, then the component's group: NoRelatedSym and Symbol
		assertEquals(3, request.contents.size());
		assertEquals(55, ((FieldRef)request.contents.get(2)).field.tag());

		assertThrows(UnknownFieldException.class, () -> dict.getFieldByNumber(999));
	}
}
