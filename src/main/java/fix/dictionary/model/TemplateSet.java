package fix.dictionary.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A message schema: its header and its message templates.
 */
public class TemplateSet
    implements Schema
{
    private final SchemaHeader header;
    private final List messages = new ArrayList();

    public TemplateSet(SchemaHeader header)
    {
        this.header = header;
    }

    void addMessage(MessageSpec message)
    {
        messages.add(message);
    }

    /**
     * Returns the template with the specified name, or null if there is none.
     */
    public MessageSpec findMessage(String name)
    {
        for (Iterator it = messages.iterator(); it.hasNext();)
        {
            MessageSpec message = (MessageSpec)it.next();
            if (message.name.equals(name))
                return message;
        }
        return null;
    }

    @Override
    public Template findTemplateByName(String name)
    {
        return findMessage(name);
    }

    @Override
    public Template findTemplateById(int id)
    {
        for (Iterator it = messages.iterator(); it.hasNext();)
        {
            MessageSpec message = (MessageSpec)it.next();
            if (message.id == id)
                return message;
        }
        return null;
    }

    @Override
    public SchemaHeader getHeader()
    {
        return header;
    }
}
