package logging;

public class ColoringBase {
    /** Name of the program's logger. */
    public static final String LEVEL = "Configurator";
}
