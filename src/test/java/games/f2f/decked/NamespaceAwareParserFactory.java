/*
 * Wraps the JDK's default SAX factory, turns namespace awareness on for every parser it makes, and
 * passes the other factory calls used here straight through to it.
 */
package games.f2f.decked;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Parsers that report namespaces, as Android's SAX parser does: AndroidSVG needs them to see SVG
 * elements, and the JDK's parser reports them only when asked. Named in META-INF/services for the tests and the start.
 */
public class NamespaceAwareParserFactory extends SAXParserFactory {

    /**
     * newDefaultInstance skips the META-INF/services lookup; newInstance would find this class
     * again there and recurse.
     */
    private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

    public NamespaceAwareParserFactory() {
        // This is set once, on the delegate; setNamespaceAware on the wrapper changes only its own
        // flag, which newSAXParser never reads, so callers cannot switch it off.
        factory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return factory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        // Features go to the delegate so they apply to the parsers it creates.
        factory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return factory.getFeature(name);
    }
}
