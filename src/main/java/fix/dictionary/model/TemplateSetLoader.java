package fix.dictionary.model;

import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import uk.co.real_logic.sbe.PrimitiveValue;
import uk.co.real_logic.sbe.xml.CompositeType;
import uk.co.real_logic.sbe.xml.EncodedDataType;
import uk.co.real_logic.sbe.xml.EnumType;
import uk.co.real_logic.sbe.xml.Field;
import uk.co.real_logic.sbe.xml.Message;
import uk.co.real_logic.sbe.xml.MessageSchema;
import uk.co.real_logic.sbe.xml.ParserOptions;
import uk.co.real_logic.sbe.xml.SetType;
import uk.co.real_logic.sbe.xml.Type;
import uk.co.real_logic.sbe.xml.XmlSchemaParser;

/**
 * Reads an SBE message schema (e.g. MOEX TWIME's) into a {@link TemplateSet}.
 */
public class TemplateSetLoader
{
    private static final ValueFactory[] factories = {
        CharValue.factory, Int8Value.factory, Int16Value.factory, Int32Value.factory, Int64Value.factory,
        UInt8Value.factory, UInt16Value.factory, UInt32Value.factory, UInt64Value.factory,
        FloatValue.factory, DoubleValue.factory
    };

    /**
     * Parses the schema; a malformed one throws with the parser's first error.
     */
    public static TemplateSet load(InputStream stream)
        throws Exception
    {
        MessageSchema schema = XmlSchemaParser.parse(stream,
            ParserOptions.builder().stopOnError(true).suppressOutput(true).build());
        Map attributes = new HashMap();
        attributes.put("schemaId", String.valueOf(schema.id()));
        attributes.put("headerLength", String.valueOf(schema.messageHeader().encodedLength()));
        attributes.put("version", String.valueOf(schema.version()));
        attributes.put("byteOrder", schema.byteOrder() == ByteOrder.BIG_ENDIAN ? "bigEndian" : "littleEndian");
        SchemaHeader header = new SchemaHeader(attributes);
        TemplateSet templates = new TemplateSet(header);
        for (Iterator it = schema.messages().iterator(); it.hasNext();)
        {
            Message message = (Message)it.next();
            MessageSpec spec = new MessageSpec(message.name(), message.id(), message.blockLength(), header);
            for (int i = 0; i < message.fields().size(); i++)
                spec.addField(occurrence((Field)message.fields().get(i), i));
            templates.addMessage(spec);
        }
        return templates;
    }

    private static FieldOccurrence occurrence(Field field, int index)
        throws DuplicateMemberException
    {
        Type type = field.type();
        if (type == null || type.isVariableLength())
            throw new IllegalArgumentException(field.name() + ": repeating groups and variable-length data are not supported");
        Member member = member(type);
        FieldOccurrence occurrence;
        if (member instanceof ConstantMember)
            occurrence = new ConstantField(field.name(), field.id(), type.name(), 1, field.computedOffset(), member, index);
        else if (type instanceof EncodedDataType && ((EncodedDataType)type).length() > 1)
            occurrence = new ArrayField(field.name(), field.id(), type.name(), ((EncodedDataType)type).length(),
                field.computedOffset(), member, index);
        else
            occurrence = new ScalarField(field.name(), field.id(), type.name(), 1, field.computedOffset(), member, index);
        if (field.presence() == uk.co.real_logic.sbe.xml.Presence.OPTIONAL || type.presence() == uk.co.real_logic.sbe.xml.Presence.OPTIONAL)
            occurrence.presence = Presence.OPTIONAL;
        return occurrence;
    }

    private static Member member(Type type)
        throws DuplicateMemberException
    {
        if (type instanceof CompositeType)
        {
            CompositeMember composite = new CompositeMember(type.name(), type.description(), type.name(), 0,
                type.encodedLength(), null, 0);
            for (Iterator it = ((CompositeType)type).getTypeList().iterator(); it.hasNext();)
                composite.addChild(member((Type)it.next()));
            return composite;
        }
        if (type instanceof EnumType || type instanceof SetType)
        {
            ChoiceField choice = new ChoiceField(type.name(), type.description(), type.name(), 0, 1, 0);
            choice.setType(primitive(type instanceof EnumType ? ((EnumType)type).encodingType() : ((SetType)type).encodingType()));
            return choice;
        }
        EncodedDataType encoded = (EncodedDataType)type;
        PrimitiveType primitive = primitive(encoded.primitiveType());
        if (encoded.presence() == uk.co.real_logic.sbe.xml.Presence.CONSTANT)
            return new ConstantMember(type.name(), primitive.typeName, 0, encoded.length(), 0,
                value(encoded.constVal(), primitive), Presence.CONSTANT);
        PrimitiveValue nullValue = encoded.nullValue() != null ? encoded.nullValue() : encoded.primitiveType().nullValue();
        return new PrimitiveMember(type.name(), primitive, encoded.length(), value(nullValue, primitive));
    }

    private static PrimitiveType primitive(uk.co.real_logic.sbe.PrimitiveType type)
    {
        PrimitiveType[] types = PrimitiveType.values();
        for (int i = 0; i < types.length; i++)
            if (types[i].typeName.equals(type.primitiveName()))
                return types[i];
        throw new IllegalArgumentException(type.primitiveName());
    }

    private static FieldValue value(PrimitiveValue value, PrimitiveType type)
    {
        if (value.representation() == PrimitiveValue.Representation.BYTE_ARRAY)
            return new BytesValue(value.byteArrayValue(), value.characterEncoding(), value.size());
        if (value.representation() == PrimitiveValue.Representation.DOUBLE)
            return factories[type.ordinal()].create(Double.valueOf(value.doubleValue()), type);
        return factories[type.ordinal()].create(Long.valueOf(value.longValue()), type);
    }
}
