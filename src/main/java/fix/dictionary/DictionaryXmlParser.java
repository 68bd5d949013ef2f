/*
 * Builds in-memory FIX dictionaries from an XML document parsed with DOM. For each fix element,
 * parseFix reads the version and then the datatypes, fields, components and messages, in that
 * order. The order matters because fields resolve their type through the dictionary being filled,
 * field references resolve by number, and messages copy the contents of finished components. A
 * reference to a component that is not yet parsed is queued in a pending map and resolved once all
 * components are read. readFixMap returns every dictionary keyed by version, and readFix returns
 * the first whose version matches a given view.
 */
package fix.dictionary;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class DictionaryXmlParser
{
    /**
     * Walks only the direct children of componentInfo in document order and ignores tags other
     * than fieldRef and componentRef. A reference to a parsed component copies its contents at
     * once. A reference to a component not yet parsed records this component as waiting for it, so
     * parseComponents can copy the contents later.
     */
    private void fillComponent(
        ComponentDef component,
        Map          components,
        Map          pending, 
        DictionaryView reader,
        Element      componentInfo
    )
    {
        NodeList children = componentInfo.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node node = children.item(i);
            // Skips non-element children such as whitespace text and comments.
            if (!(node instanceof Element))
                continue;
            Element e = (Element)node;
            switch (e.getTagName())
            {
                case "fieldRef":
                    component.addField(parseFieldRef(reader, e));
                    break;

                case "componentRef":
                    int id = parseId(e);
                    ComponentDef cdef = (ComponentDef)components.get(id);
                    if (cdef == null)
                    {
                    	// pending maps a referenced component id to the components waiting for its
                    	// contents; the list is created the first time that id is missed.
                    	List deferredList = (List)pending.get(id);
                    	if (deferredList == null)
                    	{
                    		deferredList = new ArrayList();
                    		pending.put(id, deferredList);
                    	}
                    	deferredList.add(component);
                    }
                    else
                        component.addEntries(cdef.contents);
                    break;
            }
        }
    }

    /**
     * Builds a component from its id and repeating flag. Only the first sequence element anywhere
     * beneath info counts, because getElementsByTagName searches all descendants. Its own id names
     * the size field, which is marked as a sequence and added first, and the sequence's direct
     * children then fill the component. Without a sequence, info's direct children are used.
     */
    private ComponentDef parseComponent(
        Map components,
        Map pending,
        DictionaryView reader,
        Element info
    )
    {
        int id = parseId(info);
        boolean repeating = parseRepeating(info);
        ComponentDef component = new ComponentDef(id, repeating);

        NodeList sequences = info.getElementsByTagName("sequence");
        Element sequence = (Element)sequences.item(0);
        if (sequence != null)
        {
            FieldRef sizeField = parseFieldRef(reader, sequence);
            sizeField.field.setSequence(true);
            component.addField(sizeField);

            fillComponent(component, components, pending, reader, sequence);
        }
        else
            fillComponent(component, components, pending, reader, info);

        return component;
    }

    /**
     * Returns the components keyed by id, or an empty immutable map when there is no components
     * section. All component elements are parsed before any deferred reference is resolved.
     */
    private Map parseComponents(
        DictionaryView reader,
        Element   info
    )
    {
        NodeList componentsSection = info.getElementsByTagName("components");
        Element section = (Element)componentsSection.item(0);
        if (section == null)
            return Collections.emptyMap();

        Map components = new HashMap();
        Map pending = new HashMap();
        NodeList descs = section.getElementsByTagName("component");
        for (int i = 0; i < descs.getLength(); i++)
        {
            ComponentDef component = parseComponent(components, pending, reader, (Element)descs.item(i));
            components.put(component.getId(), component);
        }
        
        // Each round resolves a pending id only if its component is not itself waiting, so
        // incomplete contents are not copied. Example: with A referencing B and B referencing C,
        // all defined after their users, pending is {B:[A], C:[B]}. C is resolved into B first,
        // while B is skipped as long as C is pending. Once B is resolved it is copied, now
        // complete, into A. If a round resolves nothing, as in a cycle, force makes the next round
        // copy every remaining entry as it stands, so the loop ends.
        boolean force = false;
        while (!pending.isEmpty())
        {
            boolean progressed = false;
            for (Iterator it = pending.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry entry = (Map.Entry)it.next();
                ComponentDef model = (ComponentDef)components.get(entry.getKey());
                if (!force && isAwaited(pending, model))
                    continue;
                List deferedList = (List)entry.getValue();
                for (Iterator di = deferedList.iterator(); di.hasNext();)
                    ((ComponentDef)di.next()).addEntries(model.contents);
                // Removes through the iterator so the map can shrink while it is being iterated.
                it.remove();
                progressed = true;
            }
            force = !progressed;
        }

        return components;
    }

    /**
     * True when model appears in any waiting list, meaning its own contents are still incomplete.
     */
    private static boolean isAwaited(Map pending, Object model)
    {
        for (Iterator it = pending.values().iterator(); it.hasNext();)
            if (((List)it.next()).contains(model))
                return true;
        return false;
    }

    /**
     * getAttribute returns an empty string for an absent attribute, so an empty baseType means
     * there is no base type. Types are added one at a time in document order, so a base type must
     * be resolvable when its derived type is read; otherwise lookupDataType raises Error.
     */
    private DataType parseDataType(
        DictionaryView reader,
        Element e
    )
    {
        String name = e.getAttribute("typeName").trim();
        if (name.isEmpty())
            throw new Error("name of a data type must not be empty");

        String baseTypeName = e.getAttribute("baseType").trim();
        String pattern = e.getAttribute("pattern").trim();
        DataType baseType = null;
        if (!baseTypeName.trim().isEmpty())
            baseType = lookupDataType(reader, baseTypeName);

        return new DataType(name, baseType, pattern);
    }

	/**
	 * Turns the checked UnknownTypeException into an Error, which is not an Exception and so
	 * escapes the catch blocks in readFix and readFixMap.
	 */
	private DataType lookupDataType(
        DictionaryView reader,
        String name
	) 
	{
		try	{
    		return reader.getDataType(name);
		} catch (UnknownTypeException e) {
			throw new Error(e);
		}
	}

	/**
	 * Only the first datatypes section is read. Each type is added right away, so later types can
	 * name it as their base.
	 */
	private void parseDataTypes(
	    DataDictionary      dict,
        Element             info
    )
    {
        NodeList dtsections = info.getElementsByTagName("datatypes");
        Element  section = (Element)dtsections.item(0);
        if (section == null)
            return;

        NodeList datatypes = section.getElementsByTagName("datatype");
        for (int i = 0; i < datatypes.getLength(); i++)
        {
            DataType dt = parseDataType(dict, (Element)datatypes.item(i));
            dict.addDataType(dt);
        }
    }

    private Document parseXml(InputStream is)
        throws IOException, ParserConfigurationException, SAXException
    {
        DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
        dfactory.setIgnoringElementContentWhitespace(true);
        // Do not resolve external entities from dictionary files
        dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder builder = dfactory.newDocumentBuilder();
        return builder.parse(is);
    }

    /**
     * With value elements (searched among all descendants), their enum attributes wrap the
     * looked-up type in an EnumDataType, in document order. Otherwise usesEnumsFromTag borrows the
     * enum values of a field the dictionary can already resolve by that number. An unknown
     * referenced field or a non-enum field leaves the plain type. A non-numeric tag fails the
     * assertion when assertions are enabled and is otherwise ignored.
     */
    private FieldDef parseField(
        int num,
	DataDictionary reader,
        Element info
    )
    {
        String name = info.getAttribute("name").trim();
        DataType type = lookupDataType(reader, info.getAttribute("type").trim());
        NodeList values = info.getElementsByTagName("value");
        if (values.getLength() > 0)
        {
            String[] enumValues = new String[values.getLength()];
            for (int i = 0; i < values.getLength(); i++)
                enumValues[i] = ((Element)values.item(i)).getAttribute("enum");

            type = new EnumDataType(type, enumValues);
        }
	else
	{
	    String numEnumStr = info.getAttribute("usesEnumsFromTag");
	    if (!numEnumStr.isEmpty())
	    {
		try
		{
		    FieldDef e = reader.getFieldByNumber(Integer.parseInt(numEnumStr));
		    if (e.type instanceof EnumDataType)
			type = new EnumDataType(type, ((EnumDataType)e.type).values);
		}
		catch (UnknownFieldException ex)
		{}
		catch (NumberFormatException ex)
		{
		    assert false;
	}
	    }
	}
        return new FieldDef(reader.version, num, name, type);
    }

    /**
     * Resolves the id to a field already in the dictionary; required is true when the attribute
     * starts with "1". An unknown number becomes an Error, which is why fields are parsed before
     * components and messages.
     */
    private FieldRef parseFieldRef(
        DictionaryView reader,
        Element         info
    )
    {
        int num = parseId(info);
        String required = info.getAttribute("required").trim();
        try
        {
            return new FieldRef(reader.getFieldByNumber(num), required.startsWith("1"));
        }
        catch (UnknownFieldException ex)
        {
            throw new Error(ex);
        }
    }

    /**
     * A field whose number hasField already reports is not parsed again, and its existing
     * definition is kept.
     */
    private void parseFields(
        DataDictionary  dict,
        Element         info
    )
    {
        NodeList fsections = info.getElementsByTagName("fields");
        Element  section = (Element)fsections.item(0);
        if (section == null)
            return;

        NodeList fields = section.getElementsByTagName("field");
        for (int i = 0; i < fields.getLength(); i++)
        {
            Element field = (Element)fields.item(i);
            int num = parseId(field);
            if (!dict.hasField(num))
                dict.addField(parseField(num, dict, field));
        }
    }

    /**
     * When a view is given and its version differs, returns null before parsing anything else,
     * which lets readFix pass over non-matching fix elements.
     */
    private DataDictionary parseFix(
        Element info,
        DictionaryView reader
    )
        throws UnknownVersionException
    {
        FixVersion version = parseVersion(info);
        if (reader != null && !version.equals(reader.getVersion()))
            return null;

        DataDictionary dict = new DataDictionary(version, reader);
        parseDataTypes(dict, info);
        parseFields(dict, info);
        Map components = parseComponents(dict, info);
        parseMessages(components, dict, info);
        return dict;
    }

    /**
     * Parses every fix element without a view. A later element with the same version replaces the
     * earlier one in the map. An unknown version string becomes an Error.
     */
    private Map parseFixMap(
        Element from
    )
    {
        Map dicts = new HashMap();
        NodeList fixNodes = from.getElementsByTagName("fix");
        for (int i = 0; i < fixNodes.getLength(); i++)
        {
            try {
	            DataDictionary dict = parseFix((Element)fixNodes.item(i), null);
		    dicts.put(dict.version, dict);
            }
            catch (UnknownVersionException ex)
            {
                throw new Error(ex);
            }
        }
	return dicts;
    }

    private FixVersion parseVersion(
        Element info
    )
        throws UnknownVersionException
    {
        return FixVersion.fromBeginString(info.getAttribute("version"));
    }

    /**
     * Whitespace is trimmed first. A missing or non-decimal id throws NumberFormatException.
     */
    private int parseId(
        Element info
    )
    {
        return Integer.parseInt(info.getAttribute("id").trim());
    }

    /**
     * After trimming, any value starting with "1" counts as repeating ("1", "10"); a missing
     * attribute or any other value gives false.
     */
    private boolean parseRepeating(
        Element info
    )
    {
        String repeatStr = info.getAttribute("repeating").trim();
        return repeatStr.startsWith("1");
    }

    /**
     * Resolves componentRef immediately because all components are complete by the time messages
     * are read. A sequence adds its size field, marked as a sequence, and then recurses into its
     * own children, so nested fields are added to the same message in document order.
     */
    private void fillMessage(
    	MessageDef message,
    	Map components,
    	DictionaryView reader,
        Element messageInfo
    )
    {
    	NodeList children = messageInfo.getChildNodes();
    	for (int i = 0; i < children.getLength(); i++)
    	{
    		Node node = children.item(i);
    		if (!(node instanceof Element))
    			continue;
    		Element e = (Element)node;
    		String cname = e.getTagName();
    		switch (cname)
    		{
    			case "fieldRef":
    				message.addField(parseFieldRef(reader, e));
    				break;
    			case "componentRef":
    				ComponentDef cdef = (ComponentDef)components.get(parseId(e));
    				message.addEntries(cdef.contents);
    				break;
    			case "sequence":
    				FieldRef sizeField = parseFieldRef(reader, e);
    				sizeField.field.setSequence(true);
    				message.addField(sizeField);
    				fillMessage(message, components, reader, e);
    				break;
    		}
    	}
    }

    /**
     * msgType is taken untrimmed, while the name is trimmed.
     */
    private MessageDef parseMessage(
        Map components,
	DictionaryView reader,
        Element messageInfo
    )
    {
        int id = parseId(messageInfo);
        String type = messageInfo.getAttribute("msgType");
        String message = messageInfo.getAttribute("name").trim();

        MessageDef mdef = new MessageDef(id, type, message);
        fillMessage(mdef, components, reader, messageInfo);
        return mdef;
    }

    /**
     * Only the first messages section is read, and messages are added in document order.
     */
    private void parseMessages(
        Map components,
        DataDictionary reader,
        Element info
    )
    {
        NodeList messagesInfo = info.getElementsByTagName("messages");
        Element  section = (Element)messagesInfo.item(0);
        if (section == null)
            return;

        NodeList messages = section.getElementsByTagName("message");
        for (int i = 0; i < messages.getLength(); i++)
        {
            MessageDef message = parseMessage(components, reader, (Element)messages.item(i));
            reader.addMessage(message);
        }
    }

    /**
     * Wraps I/O, parser setup, SAX and runtime exceptions such as NumberFormatException into
     * DictionaryException. Errors raised while building pass through unwrapped.
     */
    Map readFixMap(InputStream is)
        throws DictionaryException
    {
        try
        {
            Document doc = parseXml(is); 
            return parseFixMap(doc.getDocumentElement());
        }
        catch (Exception ex)
        {
            throw new DictionaryException(ex);
        }
    }

    /**
     * Returns the first fix element whose version equals reader's version, or the first element at
     * all when reader is null. Returns null when nothing matches.
     */
    DictionaryView readFix(InputStream is, DictionaryView reader)
        throws DictionaryException
    {
        try
        {
            Document doc = parseXml(is);    
	    NodeList fixNodes = doc.getDocumentElement().getElementsByTagName("fix");
	    for (int i = 0; i < fixNodes.getLength(); i++)
	    {
		DataDictionary dict = parseFix((Element)fixNodes.item(i), reader);
		if (dict != null)
		    return dict;
	    }
            return null;
        }
        catch (Exception ex)
        {
            throw new DictionaryException(ex);
        }
    }
}
