package libs.epixx.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

// An element of an XML tree.
public class XMLNode
{
  // The wrapped element.
  private final Element element;
  
  // Constructor. Expects the element to wrap.
  XMLNode(Element element)
  {
    this.element = element;
  }
  
  // Returns the first element among the given node and the siblings after it, or null if there is none.
  static XMLNode firstElement(Node node)
  {
    while(node != null && node.getNodeType() != Node.ELEMENT_NODE)
      node = node.getNextSibling();
    return node == null ? null : new XMLNode((Element)node);
  }
  
  // Returns the value of an attribute with its entities resolved, or null if it is absent.
  public String getAttribute(String name)
  {
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }
  
  // Returns an attribute as an int, or 0 if it is absent or not a whole number.
  public int getIntAttribute(String name)
  {
    return (int)getLongAttribute(name);
  }
  
  // Returns an attribute as a long, or 0 if it is absent or not a whole number.
  public long getLongAttribute(String name)
  {
    try
    {
      return Long.parseLong(getAttribute(name).trim());
    }
    catch (Exception e)
    {
      return 0;
    }
  }
  
  // Returns true if the attribute is "true", ignoring case; false otherwise, or if it is absent.
  public boolean getBooleanAttribute(String name)
  {
    return Boolean.parseBoolean(getAttribute(name));
  }
  
  // Returns the first child element, or null if there is none.
  public XMLNode getChild()
  {
    return firstElement(element.getFirstChild());
  }
  
  // Returns the next sibling element, or null after the last.
  public XMLNode getNext()
  {
    return firstElement(element.getNextSibling());
  }
  
  // Returns the number of child elements.
  public int countChildren()
  {
    int count = 0;
    for(XMLNode node = getChild(); node != null; node = node.getNext())
      count++;
    return count;
  }
}
