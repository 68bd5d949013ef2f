package fix.dictionary.model;

public interface Schema
{
	Template findTemplateByName(String name);

	Template findTemplateById(int id);

	SchemaHeader getHeader();
}
