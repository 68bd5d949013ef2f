package alloc;

import app.parse.Span;
import expr.ExpressionException;

/**
 * An exception related to slicing and scheduling. Can record the source span that caused it.
 */

public class SliceException extends ExpressionException
{
/*----------------------------------------------------------------------------------------------
| Instance members
 *----------------------------------------------------------------------------------------------*/
private Span reason;


/*----------------------------------------------------------------------------------------------
| Constructors
 *----------------------------------------------------------------------------------------------*/
  public SliceException()
  {
    super();
  } // SliceException()


  /**
   * Only this constructor sets a location.
   */
  public SliceException(Span reason_)
  {
    super();
    this.reason=reason_;
  } // SliceException(Span)


  public SliceException(String message)
  {
    super(message);
  } // SliceException(String)


  public SliceException(Throwable cause)
  {
    super(cause);
  } // SliceException(Throwable)


/*----------------------------------------------------------------------------------------------
| Interface methods
 *----------------------------------------------------------------------------------------------*/
public Span getLocation()
  {
    // Null unless the exception was built with a Span.
    return reason;
  } // getLocation()

} // SliceException
