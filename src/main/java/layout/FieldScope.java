package layout;

/**
 * The scope fields are resolved in: a template, with its number, its variant
 * and the path of names that leads to it.
 */
public interface FieldScope {

    int getNumber();

    String getVariant();

    Object getPath();
}
