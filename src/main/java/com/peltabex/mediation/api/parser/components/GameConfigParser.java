/*
 * Collects key/value pairs from every game_config element under /xml/bootstrap/config into a map
 * and hands the map to the response builder. compileExpressions compiles the XPath expression
 * once, and parse reuses it, so compileExpressions must run before parse. The inherited
 * getChildValues helper reads the children of each matched node, and parse uses only its "key" and
 * "value" entries.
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

/**
 * Parse game config from the bootstrap component of the data packet.
 */
public class GameConfigParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + GameConfigParser.class.getSimpleName();

    private XPathExpression xPathExpression;

    public GameConfigParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions() throws XPathExpressionException {
        xPathExpression = mXPath.compile("/xml/bootstrap/config/game_config");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull ResponseBuilder builder) {
        // The map is built locally and reaches the builder only after the whole loop succeeds, so
        // a failure part way through leaves the builder's game config untouched.
        HashMap<String, String> gameConfig = new HashMap<>();
        try {
            // Parse the config with an xpath expression that gets 0 or more config list items
            NodeList configList = (NodeList)xPathExpression.evaluate(document, XPathConstants.NODESET);
            for (int i = 0; i < configList.getLength(); i++) {
                Node node = configList.item(i);
                HashMap<String, String> childValues = getChildValues(node);
                String key = childValues.get("key");
                String value = childValues.get("value");
                // Entries without a key are dropped, while a missing value is still stored as
                // null. When two items share a key, the later one in document order overwrites the
                // earlier one.
                if (!StringUtil.isNullOrEmpty(key)) {
                    gameConfig.put(key, value);
                }
            }
        } catch (XPathExpressionException e) {
            FuseLog.e(TAG, "Could not parse GameConfigParser", e);
            return;
        }
        // An empty map means no usable items were found, so the builder keeps whatever game config
        // it already had.
        if (gameConfig.size() == 0) {
            return;
        }
        builder.setGameConfig(gameConfig);
    }
}
