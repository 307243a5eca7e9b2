/*
 * Builds Reward objects from each zone element under rewarded/zones and adds them to the
 * ResponseBuilder. parse uses the expression set by compileExpressions, so compileExpressions must
 * run first. For each zone, child values and attributes are merged into one map, which
 * Reward.createFromValues turns into a Reward or null.
 */
package com.peltabex.mediation.api.parser.components;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.ResponseBuilder;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.peltabex.mediation.data.Reward;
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
 * Parse rewards from the rewarded component of the data packet.
 */
public class RewardParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + RewardParser.class.getSimpleName();

    private XPathExpression xPathExpression;

    public RewardParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions() throws XPathExpressionException {
        xPathExpression = mXPath.compile("/xml/rewarded/zones/zone");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull ResponseBuilder builder) {
        try {
            // Loop over all of the "zone" elements
            NodeList rewards = (NodeList)xPathExpression.evaluate(document, XPathConstants.NODESET);
            for (int i = 0; i < rewards.getLength(); i++) {
                Node node = rewards.item(i);

                // Get the reward attributes and values
                HashMap<String, String> values = getChildValues(node, "pre_roll_script", "post_roll_script");
                // Attributes are added after the child values, so an attribute overrides a child
                // value of the same name.
                values.putAll(getAttributes(node));

                Reward r = Reward.createFromValues(values);
                // A null result skips this zone only; the remaining zones are still processed.
                if (r != null) {
                    builder.addReward(r);
                }
            }
        } catch (XPathExpressionException e) {
            FuseLog.e(TAG, "Could not parse RewardParser", e);
        }
    }
}
