/*
 * Reads the text of /xml/bootstrap/utc_time, parses it as a long and passes it to the builder as
 * the server time. Each parse call reuses the expression compiled in compileExpressions.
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
 * Get the UTC time value from the data packet.
 */
public class UTCTimeParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + UTCTimeParser.class.getSimpleName();

    private XPathExpression xPathExpression;

    public UTCTimeParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions() throws XPathExpressionException {
        xPathExpression = mXPath.compile("/xml/bootstrap/utc_time/text()");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull ResponseBuilder builder) {
        try {
            String utcTime = (String)xPathExpression.evaluate(document, XPathConstants.STRING);
            if (utcTime != null && utcTime.length() > 0) {
                try {
                    // Long.parseLong accepts only an optional sign and digits, so values such as
                    // "1.5" or " 42" throw and are silently dropped, which leaves the server time
                    // unset. A missing element gives an empty string and never reaches this line.
                    builder.setServerTime(Long.parseLong(utcTime));
                } catch (NumberFormatException e) {
                    // Ignore
                }
            }
        } catch (XPathExpressionException e) {
            FuseLog.e(TAG, "Could not parse UTCTimeParser", e);
        }
    }
}
