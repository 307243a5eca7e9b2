/*
 * Reads two optional text values, a welcome message and a latest version, from the bootstrap api
 * section of a parsed XML response and copies them into a ResponseBuilder. compileExpressions
 * builds the XPath expressions, and parse evaluates those fields, so it must only run after
 * compileExpressions has set them.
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

public class APIParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + APIParser.class.getSimpleName();

    private XPathExpression welcomeMessageExpression;
    private XPathExpression latestVersionExpression;

    public APIParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions() throws XPathExpressionException {
        // Both paths end in text(), so only the element's direct text is selected, and a missing
        // element yields an empty node set.
        welcomeMessageExpression = this.mXPath.compile("/xml/bootstrap/api/welcome/text()");
        latestVersionExpression = this.mXPath.compile("/xml/bootstrap/api/latest/text()");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull final ResponseBuilder builder) {
        try {
            String value = (String) this.welcomeMessageExpression.evaluate(document, XPathConstants.STRING);
            // A string evaluation of an empty node set gives "", so a missing or empty element is
            // skipped and the builder is left untouched for that value.
            if (value != null && value.length() > 0) {
                builder.setWelcomeMessage(value);
            }
            value = (String) this.latestVersionExpression.evaluate(document, XPathConstants.STRING);
            if (value != null && value.length() > 0) {
                builder.setLatestVersion(value);
            }
        } catch (XPathExpressionException e) {
            FuseLog.e(TAG, "Could not parse API", e);
        }
    }
}
