package xmlio.handler;

import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamException;

public class ValidationException extends XMLStreamException {

    protected Annotation validator;

    protected ValidationException(Annotation validator, String message) {
        super(message);

        if (validator == null)
            checkNotNull();
        
        this.validator = validator;
    }

    protected ValidationException(Annotation validator, String message, Location location) {
        super(message, location);

        if (validator == null)
            checkNotNull();

        this.validator = validator;
    }

    public Annotation getValidator() {
        return validator;
    }

    protected static void checkNotNull() {
        throw new IllegalArgumentException("Validation problem argument can not be null");
    }
}
