package com.xmlparser.core;

import android.util.Xml;

import com.xmlparser.core.handlers.ElementHandler;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the StreamParser of the streaming XML parser library com.xmlparser.core, which
 * can't be had: it reads a document once with the platform's XmlPullParser and reports each
 * element to every handler, with the target. Clearing running stops it at the next element.
 */
public class StreamParser<T> {

    public volatile boolean running = true;
    private final ElementHandler<T>[] handlers;

    public StreamParser(ElementHandler<T>[] handlers) {
        this.handlers = handlers;
    }

    // The platform's parser reads namespaces: a name is written again with its prefix.
    private static String name(String prefix, String localName) {
        return prefix == null ? localName : prefix + ":" + localName;
    }

    public void parse(InputStream in, T target) throws ParseException, IOException {
        StringBuilder path = new StringBuilder();
        Deque<Integer> parentLengths = new ArrayDeque<>();
        Deque<StringBuilder> texts = new ArrayDeque<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && running; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    parentLengths.push(path.length());
                    path.append(path.length() > 0 ? "/" : "").append(name(parser.getPrefix(), parser.getName()));
                    texts.push(new StringBuilder());
                    Map<String, String> attributes = new HashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        attributes.put(name(parser.getAttributePrefix(i), parser.getAttributeName(i)), parser.getAttributeValue(i));
                    }
                    for (ElementHandler<T> handler : handlers) {
                        handler.startElement(path.toString(), attributes, target);
                    }
                } else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
                    texts.peek().append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    String text = texts.pop().toString().trim();
                    for (ElementHandler<T> handler : handlers) {
                        handler.endElement(path.toString(), text, target);
                    }
                    path.setLength(parentLengths.pop());
                }
            }
        } catch (XmlPullParserException e) {
            throw new ParseException(e.getMessage());
        }
    }
}
