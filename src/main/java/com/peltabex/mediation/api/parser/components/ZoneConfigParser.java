/*
 * Turns each zone element under /xml/zone_config into an AdZone on the response builder. The
 * expression is compiled once in compileExpressions and evaluated on each parse call. The
 * attributes of every zone are checked before AdZone.createFromValues builds that zone.
 */
package com.peltabex.mediation.api.parser.components;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.ResponseBuilder;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.peltabex.mediation.data.AdZone;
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

public class ZoneConfigParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + ZoneConfigParser.class.getSimpleName();

    private XPathExpression xPathExpression;

    public ZoneConfigParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions() throws XPathExpressionException {
        xPathExpression = mXPath.compile("/xml/zone_config/zone");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull ResponseBuilder builder) {
        try {
            // Loop over the "zone" elements
            NodeList zoneConfigs = (NodeList)xPathExpression.evaluate(document, XPathConstants.NODESET);
            for (int i = 0; i < zoneConfigs.getLength(); i++) {
                Node node = zoneConfigs.item(i);

                // Get the zone config attributes
                HashMap<String, String> values = getAttributes(node);

                // A zone needs non-empty name, id, enabled and freq attributes. If any of these is
                // missing or empty, the zone is logged and skipped while later zones are still
                // processed, so a config with one bad zone out of four still adds three.
                if (StringUtil.isNullOrEmpty(values.get("name")) ||
                        StringUtil.isNullOrEmpty(values.get("id")) ||
                        StringUtil.isNullOrEmpty(values.get("enabled")) ||
                        StringUtil.isNullOrEmpty(values.get("freq"))) {
                    FuseLog.w(TAG, "Invalid values for AdZone config. Rejecting: " + values.toString());
                    continue;
                }

                builder.addAdZones(AdZone.createFromValues(values));
            }
        } catch (XPathExpressionException e) {
            // The only XPath evaluation here happens before the loop, so when it fails no zones
            // are added at all.
            FuseLog.e(TAG, "Could not parse ZoneConfigParser", e);
        }
    }
}
