/*
 * StAX exception that carries the validation problem behind it. Both constructors call the
 * superclass first and then reject a null problem through checkNotNull, so a newly built instance
 * always holds a non-null problem for getValidator.
 */
package xmlio.handler;

import org.codehaus.stax2.validation.XMLValidationProblem;

import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamException;

public class ValidationException extends XMLStreamException {

    protected XMLValidationProblem validator;

    protected ValidationException(XMLValidationProblem validator, String message) {
        super(message);

        if (validator == null)
            checkNotNull();
        
        this.validator = validator;
    }

    protected ValidationException(XMLValidationProblem validator, String message, Location location) {
        super(message, location);

        if (validator == null)
            checkNotNull();

        this.validator = validator;
    }

    public XMLValidationProblem getValidator() {
        return validator;
    }

    /**
     * Always throws IllegalArgumentException and never returns normally.
     */
    protected static void checkNotNull() {
        throw new IllegalArgumentException("Validation problem argument can not be null");
    }
}
