package com.xmlparser.core.handlers;

import java.util.Map;

/**
 * Stand-in for the element handler of the streaming XML parser library com.xmlparser.core, which
 * can't be had. StreamParser tells every handler of every element; a path is the element names
 * from the root down, as written in the document (prefixes kept), joined by '/', for example
 * "rss/channel/item/dc:date".
 */
public interface ElementHandler<T> {

    void startElement(String path, Map<String, String> attributes, T target);

    /**
     * text: the element's own text (CDATA and entities resolved), trimmed.
     */
    void endElement(String path, String text, T target);
}
