/*
 * DOM helpers: parseXml turns a string into a Document or null, and getChildText with getNodeText
 * reads the first text node of the first matching element, returning "" instead of null or
 * throwing. The parser is configured before parsing so it does not resolve external entities.
 */
package app.player.parse;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtils {

  public static Document parseXml(String xml) {

    DocumentBuilder builder;
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    String message;

    // keep external entities from being resolved where the parser allows it
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException ignored) {
      // parser does not support these features
    }

    try {
      builder = factory.newDocumentBuilder();
      InputSource inputSource = new InputSource();
      inputSource.setCharacterStream(new StringReader(xml));
      // The whole document is parsed from the in-memory string, so no base URI is available for
      // relative references.
      return builder.parse(inputSource);
    } catch (ParserConfigurationException e) {
      message = e.getMessage();

    } catch (SAXException e1) {
      message = e1.getMessage();

    } catch (IOException e2) {
      message = e2.getMessage();
    }
    // Every one of the three failure types ends here: its message is logged and null is returned,
    // so callers see one failure value.
    Log.e("Error: ", message);
    return null;
  }

  public static String getNodeText(Node ele) {
    String text = "";

    // Only the first TEXT_NODE child is returned; a CDATA section has its own node type and is
    // skipped, and an element with no text yields "".
    if (ele != null && ele.hasChildNodes()) {
      for (Node child = ele.getFirstChild();  child != null;  child = child.getNextSibling() ) {
        if (child.getNodeType() == Node.TEXT_NODE) {
          text = child.getNodeValue();
             break;
        }
      }
    }

    return text;
  }

  public static String getChildText(Element parent, String childName) {

     try {
     // getElementsByTagName searches all descendants in document order, not just direct children,
     // so a deeper element with the same name can match first.
     NodeList elements = parent.getElementsByTagName(childName);
     Node child = elements.item(0);
     return getNodeText(child);
     }
     catch(Exception e) { }
    return "";
  }
}
