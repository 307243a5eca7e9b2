/*
 * Collects the key/value entries under game_data into a map and hands that map to the
 * ResponseBuilder. parse needs xPathExpression from compileExpressions, so compileExpressions must
 * run first. Each element child is read through getChildValues, and its key and value children
 * become one map entry.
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
 * Parse game data from the game_data component of the data packet.
 */
public class GameDataParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + GameDataParser.class.getSimpleName();

    private XPathExpression xPathExpression;

    public GameDataParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions() throws XPathExpressionException {
        xPathExpression = mXPath.compile("/xml/game_data");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull ResponseBuilder builder) {
        // A new map is built on each call, so no entries carry over between documents.
        HashMap<String, String> gameData = new HashMap<>();
        try {
            Node node = (Node) xPathExpression.evaluate(document, XPathConstants.NODE);
            if (node != null) {
                NodeList children = node.getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    Node c = children.item(i);
                    if (c.getNodeType() == Node.ELEMENT_NODE) {
                        HashMap<String, String> childValues = getChildValues(c);
                        String key = childValues.get("key");
                        String value = childValues.get("value");
                        // Entries with a missing or empty key are dropped, but a null value is
                        // still stored. A repeated key keeps the last value seen: key a with
                        // values 1 then 2 leaves a=2.
                        if (!StringUtil.isNullOrEmpty(key)) {
                            gameData.put(key, value);
                        }
                    }
                }
                // Called whenever game_data exists, even with no usable entries, in which case the
                // builder gets an empty map; without game_data it is never called.
                builder.setGameData(gameData);
            }
        } catch (XPathExpressionException e) {
            FuseLog.e(TAG, "Could not parse GameDataParser", e);
        }
    }
}
