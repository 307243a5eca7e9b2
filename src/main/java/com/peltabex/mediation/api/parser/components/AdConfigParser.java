/*
 * Reads the /xml/bootstrap/ad_config element and applies two optional sections to the response
 * builder: auto_load flags through parseAutoLoad and vast cache settings through parseVastConfig.
 * parse walks the config's direct children and dispatches by tag name. Repeated sections are each
 * passed to the builder in document order, and unknown tags are ignored. Each helper writes to the
 * builder only what it managed to read. An XPath evaluation failure is logged and nothing is set.
 */
package com.peltabex.mediation.api.parser.components;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.ResponseBuilder;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.peltabex.mediation.caching.VastCacheConfig;
import com.peltabex.mediation.log.FuseLog;

import java.util.HashMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdConfigParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + AdConfigParser.class.getSimpleName();
    private XPathExpression xPathExpression;

    public AdConfigParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions()  throws XPathExpressionException {
        // Absolute path; because parse evaluates it as NODE, only the first matching node is used.
        this.xPathExpression = this.mXPath.compile("/xml/bootstrap/ad_config");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull final ResponseBuilder builder) {
        try {
            final Node adConfigNode = (Node) this.xPathExpression.evaluate(document, XPathConstants.NODE);

            if (adConfigNode != null) {
                final NodeList adConfigChildren = adConfigNode.getChildNodes();

                for (int i = 0; i < adConfigChildren.getLength(); i++) {
                    Node child = adConfigChildren.item(i);
                    if (child.getNodeName().equals("auto_load")) {
                        parseAutoLoad(child, builder);
                    }
                    else if (child.getNodeName().equals("vast")) {
                        // Only cache elements under vast are read; any other child of vast is
                        // skipped.
                        NodeList vastChildren = child.getChildNodes();
                        for (int j = 0; j < vastChildren.getLength(); j++) {
                            Node vastChild = vastChildren.item(j);
                            if (vastChild.getNodeName().equals("cache")) {
                                parseVastConfig(vastChild, builder);
                            }
                        }
                    }
                }
            }
        } catch (XPathExpressionException e) {
            FuseLog.e(TAG, "Could not parse AdConfigParser", e);
        }
    }

    /**
     * Builds a VastCacheConfig from up to five optional settings and leaves each one null when its
     * element is absent. A null node, or any number that fails to parse, means no config is set at
     * all.
     */
    private void parseVastConfig(Node vastNode, ResponseBuilder builder) {
        if (vastNode == null) {
            return;
        }
        try {
            // Boxed types let null mean "not provided", which a parsed zero could not express.
            Integer cacheSize = null;
            Integer ttl = null;
            Integer numCell = null;
            Integer numWifi = null;
            Float diskPressure = null;

            if (vastNode.hasChildNodes()) {
                Node child = vastNode.getFirstChild();

                // Walks the siblings by hand and skips non-element nodes, such as whitespace text,
                // before matching names.
                while (child != null) {

                    if (child.getNodeType() != Node.ELEMENT_NODE) {
                        child = child.getNextSibling();
                        continue;
                    }

                    String childName = child.getNodeName();

                    if (childName.equals("num_ads")) {
                        // Children of num_ads are matched by name alone; text nodes are named
                        // "#text", so they fall through. For example
                        // <num_ads><cell>2</cell><wifi>5</wifi></num_ads> gives numCell 2 and
                        // numWifi 5.
                        Node numAdsChild = child.getFirstChild();
                        while (numAdsChild != null) {
                            if (numAdsChild.getNodeName().equals("cell")) {
                                numCell = Integer.parseInt(numAdsChild.getTextContent());
                            }
                            else if (numAdsChild.getNodeName().equals("wifi")) {
                                numWifi = Integer.parseInt(numAdsChild.getTextContent());
                            }

                            numAdsChild = numAdsChild.getNextSibling();
                        }
                    }
                    else if (childName.equals("size")) {
                        // Text is parsed without trimming; a value such as " 10" throws, and that
                        // discards all five settings, not just this one.
                        cacheSize = Integer.parseInt(child.getTextContent());
                    }
                    else if (childName.equals("ttl_s")) {
                        ttl = Integer.parseInt(child.getTextContent());
                    }
                    else if (childName.equals("disk_pressure")) {
                        // disk_pressure is the only fractional setting; for example "0.8" gives
                        // 0.8f.
                        diskPressure = Float.parseFloat(child.getTextContent());
                    }

                    child = child.getNextSibling();
                }
            }

            // When cache has no element children, this is reached with all five values null, so
            // the builder still receives a config object.
            final VastCacheConfig config = new VastCacheConfig(numCell,
                    numWifi,
                    cacheSize,
                    ttl,
                    diskPressure);

            builder.setVastCacheConfig(config);
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Reads on_start and on_ad_close from the map returned by getChildValues. Each flag is set
     * only when its child exists, and only the text "1" means true, so "0", "true" or empty all
     * give false.
     */
    private void parseAutoLoad(Node autoloadNode, ResponseBuilder builder) {
        if (autoloadNode == null) {
            return;
        }

        HashMap<String, String> childVals = getChildValues(autoloadNode);

        String onStartVal = childVals.get("on_start");
        if (onStartVal != null) {
            boolean autoloadOnStart = onStartVal.equals("1");
            builder.setAutoloadOnStart(autoloadOnStart);
        }

        String onAdCloseVal = childVals.get("on_ad_close");
        if (onAdCloseVal != null) {
            boolean autoloadOnAdClose = onAdCloseVal.equals("1");
            builder.setAutoloadOnAdClose(autoloadOnAdClose);
        }
    }

}
