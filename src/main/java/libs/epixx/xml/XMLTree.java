package libs.epixx.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

// A parsed XML document.
public class XMLTree
{
  // The parsed document, or null if the text was not well-formed.
  private Document document;
  
  // Constructor. Parses the XML text.
  public XMLTree(String text)
  {
    try
    {
      // Parse quietly: the default error handler would print each error.
      DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      builder.setErrorHandler(new DefaultHandler());
      document = builder.parse(new InputSource(new StringReader(text)));
    }
    catch (Exception e)
    {
      document = null;
    }
  }
  
  // Returns the root element, or null if the text was not well-formed.
  public XMLNode getRoot()
  {
    return document == null ? null : XMLNode.firstElement(document.getDocumentElement());
  }
  
  // Returns the document as XML text that this class parses again.
  public String toString()
  {
    try
    {
      StringWriter writer = new StringWriter();
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
      return writer.toString();
    }
    catch (Exception e)
    {
      return "";
    }
  }
  
  // Returns the text with & < > " and ' escaped as entities.
  public static String addEntities(String text)
  {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
  }
}
