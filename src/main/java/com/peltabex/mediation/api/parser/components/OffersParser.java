/*
 * Builds one Offer for each zone listed under /xml/offers/zones, using only the first offer
 * element inside that zone. The zone expression is absolute and runs against the whole document,
 * while the offer expression is relative and runs with each zone node as its context. For each
 * zone, the zone's attributes, the offer's attributes and the offer's script child values are
 * merged into one map, which Offer.createFromValues turns into an offer for the builder.
 */
package com.peltabex.mediation.api.parser.components;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.ResponseBuilder;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.peltabex.mediation.data.Offer;
import com.peltabex.mediation.log.FuseLog;

import java.util.HashMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parse game offers from the offers component of the data packet.
 */
public class OffersParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + OffersParser.class.getSimpleName();

    private XPathExpression zonesXPath;
    private XPathExpression offerXPath;

    public OffersParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions() throws XPathExpressionException {
        zonesXPath = mXPath.compile("/xml/offers/zones/zone");
        offerXPath = mXPath.compile("offer");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull ResponseBuilder builder) {
        try {
            // Loop over all of the "zone" elements
            NodeList zoneList = (NodeList)zonesXPath.evaluate(document, XPathConstants.NODESET);
            for (int i = 0; i < zoneList.getLength(); i++) {
                Node node = zoneList.item(i);
                if (node == null) {
                    continue;
                }

                // Get the zone attributes
                HashMap<String, String> values = getAttributes(node);

                // Get the first offer of the zone
                Node offerNode = (Node) offerXPath.evaluate(node, XPathConstants.NODE);
                if (offerNode != null) {
                    // Merge order matters: an offer attribute overwrites a zone attribute of the
                    // same name, and the script values overwrite both.
                    values.putAll(getAttributes(offerNode));
                    values.putAll(getChildValues(offerNode, "script"));
                    builder.addOffer(Offer.createFromValues(values));
                }
            }
        } catch (XPathExpressionException e) {
            // Evaluation happens inside the loop, so offers added for earlier zones stay in the
            // builder when a later zone fails.
            FuseLog.e(TAG, "Could not parse OffersParser", e);
        }
    }
}
