/*
 * Reads the text of /xml/bootstrap/session_id and stores it on the response builder as the session
 * ID. compileExpressions compiles the expression and parse evaluates it, so compilation must come
 * first.
 */
package com.peltabex.mediation.api.parser.components;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.ResponseBuilder;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.peltabex.mediation.log.FuseLog;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

/**
 * Get the session ID from the bootstrap component of the data packet.
 */
public class SessionIDParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + SessionIDParser.class.getSimpleName();

    private XPathExpression xPathExpression;

    public SessionIDParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions() throws XPathExpressionException {
        xPathExpression = mXPath.compile("/xml/bootstrap/session_id/text()");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull ResponseBuilder builder) {
        try {
            // The expression is evaluated as STRING, so a missing element yields an empty string
            // rather than an error. The length check below then leaves the builder's session ID
            // unset.
            String sessionID = (String)xPathExpression.evaluate(document, XPathConstants.STRING);
            if (sessionID != null && sessionID.length() > 0) {
                builder.setSessionID(sessionID);
            }
        } catch (XPathExpressionException e) {
            FuseLog.e(TAG, "Could not parse Session ID", e);
        }
    }
}
