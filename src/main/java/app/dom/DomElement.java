package app.dom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wrapper for {@link Element} adding some convenience methods for manual parsing.
 */
public class DomElement {
    /**
     * Wraps the given element without copying it, so changes made through this wrapper reach the
     * DOM it belongs to.
     */
    private final Element element;

    public DomElement(Element element) {
        this.element = element;
    }

    public String getAttribute(String name) {
        // Null, not an empty string, marks an absent attribute, so callers can tell it apart from
        // one that is present but empty.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * Returns the first direct child element with this name, or null if there is none.
     */
    public DomElement findChild(String name) {
        // This search matches descendants at every depth, so this early return only covers the
        // case of no match anywhere.
        final NodeList nodes = element.getElementsByTagName(name);
        if (nodes.getLength() == 0)
            return null;

        // we filter out only the direct child, and ignore any other nodes with this name in hierarchicaly lower levels
        for (int i = 0, nodeLength = nodes.getLength(); i < nodeLength; i++) {
            final Node node = nodes.item(i);
            // Identity comparison against the wrapped node, so a same-named element inside a
            // nested child is never returned.
            if (node.getParentNode() == this.element)
                return new DomElement((Element) node);
        }

        return null;
    }

    public String getChildText(String name) {
        DomElement child = findChild(name);
        return child != null ? child.getText() : null;
    }

    /**
     * Retrieves all descendant elements with given name, at any depth.
     */
    public Collection<DomElement> getChildren(String name) {
        final List<DomElement> children = new ArrayList<>();

        final NodeList nodes = element.getElementsByTagName(name);
        for (int i = 0, nodeLength = nodes.getLength(); i < nodeLength; i++) {
            final Node node = nodes.item(i);
            // The cast holds because getElementsByTagName returns only Element nodes.
            children.add(new DomElement((Element) node));
        }

        return children;
    }

    /**
     * Returns all text contents of this element.
     */
    public String getText() {
        // Text of all nested descendants is concatenated, not only this element's own text nodes.
        return element.getTextContent();
    }

    /**
     * Returns true when this element has a direct children element with given name.
     */
    public boolean hasChild(String name) {
        final NodeList nodes = element.getElementsByTagName(name);
        int nodeLength = nodes.getLength();
        for (int i = 0; i < nodeLength; i++) {
            // Same direct-child rule as findChild, so hasChild is true exactly when findChild
            // returns non-null.
            if (nodes.item(i).getParentNode() == this.element)
                return true;
        }
        return false;
    }
}
