package CM.CMAPI;

 /**
 * CM_TimeoutException implements the exception raised when a request to the CM Helper times out.
*/

public class CM_TimeoutException extends CM_Exception
{

  private static final long serialVersionUID = 3759062436990811545L;

  /**
   * Extends CM_Exception, so a catch for this type must come before a catch for CM_Exception.
   */
  public CM_TimeoutException( String message )
  {
    super( message );
  }
}
