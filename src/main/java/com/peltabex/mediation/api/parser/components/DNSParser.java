/*
 * Collects name and value pairs from every d element under /xml/dns and hands each pair to a
 * ResponseBuilder as a DNS entry. The XPath is compiled in compileExpressions and evaluated in
 * parse, so compileExpressions has to run first. An XPath failure is logged and ends parsing of
 * the whole section.
 */
package com.peltabex.mediation.api.parser.components;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.ResponseBuilder;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.util.StringUtil;

import java.util.HashMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DNSParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + DNSParser.class.getSimpleName();
    private XPathExpression xPathExpression;

    public DNSParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions()  throws XPathExpressionException {
        this.xPathExpression = this.mXPath.compile("/xml/dns/d");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull final ResponseBuilder builder) {
        try {
            NodeList dnsNodes = (NodeList) this.xPathExpression.evaluate(document, XPathConstants.NODESET);
            for (int i = 0; i < dnsNodes.getLength(); i++) {
                Node dnsNode = dnsNodes.item(i);

                // A node that lacks name or value, or has either one failing the
                // StringUtil.isNullOrEmpty check, adds nothing, while the remaining nodes are
                // still processed.
                HashMap<String, String> attrs = getAttributes(dnsNode);
                String name = attrs.get("name");
                String value = attrs.get("value");

                if (!StringUtil.isNullOrEmpty(name) && !StringUtil.isNullOrEmpty(value)) {
                    builder.addDNSEntry(name, value);
                }
            }
        } catch (XPathExpressionException e) {
            FuseLog.e(TAG, "Could not parse DNSParser", e);
        }
    }
}
