package fix.dictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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

	/** Components that refer to components defined after them, in a chain: each gets the fields of the whole chain. */
	@Test
	void chainOfForwardReferencesIsResolvedInnermostFirst() throws Exception
	{
		String xml = "<dictionaries><fix version=\"FIX.4.4\"><datatypes><datatype typeName=\"String\"/></datatypes>"
			+ "<fields><field id=\"55\" name=\"Symbol\" type=\"String\"/></fields><components>"
			+ "<component id=\"1\"><componentRef id=\"2\"/></component>"
			+ "<component id=\"2\"><componentRef id=\"3\"/></component>"
			+ "<component id=\"3\"><fieldRef id=\"55\" required=\"1\"/></component>"
			+ "</components><messages><message id=\"1\" msgType=\"V\" name=\"MarketDataRequest\">"
			+ "<componentRef id=\"1\"/></message></messages></fix></dictionaries>";
		DictionaryView dict = new DictionaryXmlParser().readFix(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
			new DataDictionary(FixVersion.FIX44, null));

		MessageDef request = dict.getMessageByType("V");
		assertEquals(1, request.contents.size());
		assertEquals(55, ((FieldRef)request.contents.get(0)).field.tag());
	}
}
