package com.xmlparser.core;

/**
 * Stand-in for the ParseException of the streaming XML parser library com.xmlparser.core, which
 * can't be had: StreamParser throws it when the document is not well-formed XML.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
