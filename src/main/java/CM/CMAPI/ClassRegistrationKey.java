/*
 * Orders keys made of a component name and a message class, comparing the component first and
 * using the class only to break ties.
 */
package CM.CMAPI;

/**
 * ClassRegistrationKey is the key identifying a message class registered by a component.
 */
public class ClassRegistrationKey implements Comparable
{
  private String component;
  private String myClass;

  public ClassRegistrationKey()
  {
  }

  public ClassRegistrationKey( String component, String myClass )
  {
    this.component = component;
    this.myClass = myClass;
  }

  public ClassRegistrationKey( ClassRegistrationKey key )
  {
    component = key.component;
    myClass = key.myClass;
  }

  public String GetComponent()
  {
    return component;
  }

  public String GetClass()
  {
    return myClass;
  }

  public void SetComponent( String component )
  {
    this.component = component;
  }

  public void SetClass( String myClass )
  {
    this.myClass = myClass;
  }

  /**
   * Example: ("A","z") sorts before ("B","a"), and ("A","a") before ("A","b"). The fields of both
   * keys must be non-null, since String.compareTo is called on them, so keys made with the empty
   * constructor need both setters called first.
   */
  public int compareTo( Object obj )
  {
    ClassRegistrationKey uk = (ClassRegistrationKey) obj;

    int result = component.compareTo( uk.component );

    if ( result == 0 ) { //equal then differentiate
      result = myClass.compareTo( uk.myClass );
    }

    return result;
  }

}
