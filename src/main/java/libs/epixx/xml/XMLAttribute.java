package libs.epixx.xml;

// Attribute helpers for building XML text.
public class XMLAttribute
{
  // Returns the attribute as XML text: a space, the name and the quoted value. A string value must already be escaped with XMLTree.addEntities().
  public static String toString(String name, Object value)
  {
    return " " + name + "=\"" + value + "\"";
  }
}
