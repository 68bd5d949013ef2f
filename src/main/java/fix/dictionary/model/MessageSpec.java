package fix.dictionary.model;

import java.util.Iterator;

/**
 * A message template of a schema: its fields in the order of the message.
 */
public class MessageSpec
    implements Template
{
    final String name;
    final int id;
    final int blockLength;
    final SchemaHeader header;
    final ChildCollection fields = new ChildCollection()
    {
        @Override
        protected int getLength()
        {
            return blockLength;
        }
    };

    public MessageSpec(String name, int id, int blockLength, SchemaHeader header)
    {
        this.name = name;
        this.id = id;
        this.blockLength = blockLength;
        this.header = header;
    }

    void addField(FieldContainer field)
    {
        fields.addChild(field);
    }

    public String getName()
    {
        return name;
    }

    @Override
    public int getId()
    {
        return id;
    }

    @Override
    public int getBase()
    {
        return blockLength;
    }

    @Override
    public SchemaHeader getEncoding()
    {
        return header;
    }

    public FieldContainer findField(String name)
        throws UnknownMemberException
    {
        return fields.getChildByName(name);
    }

    @Override
    public FieldContainer getChild(int tag)
        throws UnknownMemberException
    {
        return fields.getChild(tag);
    }

    @Override
    public FieldContainer getChildByName(String name)
        throws UnknownMemberException
    {
        return fields.getChildByName(name);
    }

    @Override
    public Iterator iterator()
    {
        return fields.iterator();
    }
}
