/*
 * Reads two independent settings from the response. The first is the vast_precache attribute of
 * /xml/zone_config, split on commas into an int array for the builder's VAST priority list. The
 * second is the vastVideoExpiry attribute of /xml/bootstrap/vastconfig, read as a number of days.
 * compileExpressions compiles both expressions before parse uses them.
 */
package com.peltabex.mediation.api.parser.components;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.ResponseBuilder;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.util.StringUtil;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Parse the VAST precache priority list and video expiry from the data packet.
 */
public class VastConfigParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + VastConfigParser.class.getSimpleName();

    private XPathExpression xPathExpression;
    private XPathExpression xPathZoneConfig;

    public VastConfigParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions() throws XPathExpressionException {
        xPathExpression = mXPath.compile("/xml/bootstrap/vastconfig/@vastVideoExpiry");
        xPathZoneConfig = mXPath.compile("/xml/zone_config");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull ResponseBuilder builder) {
        // Each setting has its own try block, so a failure while reading the priority list does
        // not stop the expiry from being read.
        try {
            Node node = (Node) xPathZoneConfig.evaluate(document, XPathConstants.NODE);
            if(node != null) {
                String vastPriority = getAttributes(node).get("vast_precache");
                // Only a missing attribute is skipped here. An empty attribute is still passed to
                // StringUtil.toIntArray.
                if (vastPriority != null) {
                    int[] priorityList = StringUtil.toIntArray(vastPriority, ",");
                    builder.setVastPriorityList(priorityList);
                }
            }
        } catch (XPathExpressionException e) {
            FuseLog.e(TAG, "Could not parse VAST priority list");
        }
        try {
            // A missing attribute evaluates to NaN, whose intValue is 0, so the check below skips
            // it. A value of 2.9 is truncated to 2 days.
            Number expiry = (Number)xPathExpression.evaluate(document, XPathConstants.NUMBER);
            if (expiry != null && expiry.intValue() > 0) {
                builder.setVastExpiryDays(expiry.intValue());
            }
        } catch (XPathExpressionException e) {
            FuseLog.e(TAG, "Could not parse VastConfigParser", e);
        }
    }
}
