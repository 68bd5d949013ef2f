package alloc;

import app.parse.Span;
import memory.Region;

public class ProfiledNode extends SliceException {

    private final Region settings;

    public ProfiledNode(Region settings) {
        this(settings, Span.NONE);
    }

    public ProfiledNode(Region settings, Span span) {
        super(span);
        this.settings = settings;
    }

    public Region getSettings() {
        return settings;
    }
}
