/*
 * Turns every /xml/ads/ad element into an AdAdapterParameters object and adds each one to the
 * response builder. For each ad, its attributes seed a value map and child element text is added
 * by tag name. Beacons children fill a type-to-URL map, and a script inside endcard fills a
 * separate map; all three maps go to AdAdapterParameters.createFromValues. A failure on one ad is
 * counted rather than thrown, so the remaining ads still parse, and one error line reports the
 * count at the end. An XPath evaluation failure is logged and ends the whole pass.
 */
package com.peltabex.mediation.api.parser.components;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.peltabex.mediation.api.ResponseBuilder;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.peltabex.mediation.data.AdAdapterParameters;
import com.peltabex.mediation.log.FuseLog;

import java.util.HashMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdAdapterParametersParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + AdAdapterParametersParser.class.getSimpleName();
    private XPathExpression xPathExpression;

    public AdAdapterParametersParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions()  throws XPathExpressionException {
        // Matches every ad element under /xml/ads; parse evaluates it as a node set.
        this.xPathExpression = this.mXPath.compile("/xml/ads/ad");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull final ResponseBuilder builder) {
        try {
            NodeList configs = (NodeList) this.xPathExpression.evaluate(document, XPathConstants.NODESET);
            // Counts ads dropped by the per-ad catch below, so the log gets one summary line
            // instead of one line per ad.
            int failedCount = 0;

            for (int i = 0; i < configs.getLength(); i++) {
                try {
                    Node config = configs.item(i);

                    HashMap<String, String> values = getAttributes(config);
                    HashMap<String, String> beacons = new HashMap<String, String>();
                    HashMap<String, String> endcard = new HashMap<String, String>();

                    NodeList children = config.getChildNodes();
                    for (int j = 0; j < children.getLength(); j++) {
                        Node child = children.item(j);
                        String nodeName = child.getNodeName();
                        // Beacons and endcard are checked by name before the element-type check,
                        // so their contents go only into their own maps and never into values.
                        if (nodeName.equals("beacons")) {
                            NodeList beaconNodes = child.getChildNodes();

                            for (int b = 0; b < beaconNodes.getLength(); b++) {
                                Node beacon = beaconNodes.item(b);

                                if (beacon.getNodeType() == Node.ELEMENT_NODE) {
                                    HashMap<String, String> attributes = getAttributes(beacon);
                                    String type = attributes.get("type");
                                    // The beacon's type attribute is the key and its trimmed text
                                    // is the URL; a repeated type keeps only the last URL.
                                    String url = beacon.getTextContent().trim();
                                    beacons.put(type, url);
                                }
                            }
                        } else if (nodeName.equals("endcard")) {
                            NodeList endCardChildren = child.getChildNodes();
                            for (int b = 0; b < endCardChildren.getLength(); b++) {
                                Node n = endCardChildren.item(b);
                                // Only script children of endcard are read; a later script
                                // overwrites an earlier one under the single key "script".
                                if (n.getNodeName().equals("script")) {

                                    String nodeValue = n.getTextContent().trim();
                                    String encodedAttr = getAttributes(n).get("encoded");
                                    // Decoding happens only when encoded is exactly "1"; a missing
                                    // attribute means the text is used as written.
                                    boolean isEncoded = (encodedAttr != null && encodedAttr.equals("1"));

                                    if (isEncoded) {
                                        // The decoded bytes become a String in the platform
                                        // default charset.
                                        nodeValue = new String(Base64.decode(nodeValue, Base64.DEFAULT));
                                    }

                                    endcard.put("script", nodeValue);
                                }
                            }
                        }
                        else if (child.getNodeType() == Node.ELEMENT_NODE) {
                            String nodeValue = child.getTextContent();
                            if (nodeName.equals("script")) {

                                String encodedAttr = getAttributes(child).get("encoded");
                                boolean isEncoded = (encodedAttr != null && encodedAttr.equals("1"));
                                if (isEncoded) {
                                    // Here the untrimmed text is decoded and the result is trimmed
                                    // afterwards, whereas the endcard script is trimmed before
                                    // decoding.
                                    nodeValue = new String(Base64.decode(nodeValue, Base64.DEFAULT));
                                }
                            }
                            // Attributes were put in first, so a child such as <name>x</name>
                            // replaces an attribute name="y" taken from the ad element.
                            values.put(nodeName, nodeValue.trim());
                        }
                    }

                    // Any exception from here or from the reading above skips only this ad and
                    // adds one to failedCount.
                    AdAdapterParameters adapterParameters = AdAdapterParameters.createFromValues(values, beacons, endcard);
                    builder.addAdAdapterParameters(adapterParameters);

                } catch (Exception e) {
                    failedCount += 1;
                }
            }
            if (failedCount > 0) {
                FuseLog.e(TAG, "Failed to parse " + failedCount + "<ad> elements");
            }
        } catch (XPathExpressionException e) {
            FuseLog.e(TAG, "Could not parse AdAdapterParametersParser", e);
        }
    }
}
