/*
 * Reads the single /xml/actions element of a response and copies it into the response builder. An
 * optional comma-separated rta attribute becomes an int array, and each element child becomes one
 * action with a numeric id and an enabled flag. parse evaluates the expression stored by
 * compileExpressions, so compileExpressions must have run first. If the element is absent nothing
 * is set, and an XPath evaluation failure is logged while the builder stays untouched.
 */
package com.peltabex.mediation.api.parser.components;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.ResponseBuilder;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.peltabex.mediation.log.FuseLog;

import java.util.HashMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActionsConfigParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + ActionsConfigParser.class.getSimpleName();
    private XPathExpression xPathExpression;

    public ActionsConfigParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions()  throws XPathExpressionException {
        // Absolute path, so only an actions element directly under the xml root matches.
        this.xPathExpression = this.mXPath.compile("/xml/actions");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull final ResponseBuilder builder) {
        try {
            // NODE yields the first match in document order, or null when there is none.
            final Node actionsNode = (Node) this.xPathExpression.evaluate(document, XPathConstants.NODE);

            if (actionsNode != null) {

                HashMap<String, String> attributes = getAttributes(actionsNode);
                String rta = attributes.get("rta");

                if (rta != null) {
                    // For example rta="3,7" splits into {"3","7"} and yields {3, 7}; each piece is
                    // parsed exactly as written between the commas.
                    String[] rtaValues = rta.split(",");
                    int[] rtaActions = new int[rtaValues.length];
                    for (int i = 0; i < rtaValues.length; i++) {
                        rtaActions[i] = Integer.parseInt(rtaValues[i]);
                    }
                    builder.setRTAActions(rtaActions);
                }

                NodeList actionNodes = actionsNode.getChildNodes();
                for (int i = 0; i < actionNodes.getLength(); i++) {
                    Node actionNode = actionNodes.item(i);

                    // Skips text and comment nodes, such as the whitespace between tags; any
                    // element child counts as an action, whatever its tag name.
                    if (actionNode.getNodeType() == Node.ELEMENT_NODE) {

                        HashMap<String, String> actionAttributes = getAttributes(actionNode);
                        // Only the exact string "1" enables an action; any other value gives
                        // false.
                        boolean enabled = actionAttributes.get("enabled").equals("1");
                        int id = Integer.parseInt(actionAttributes.get("id"));

                        builder.addAction(id, enabled);
                    }

                }
            }
        } catch (XPathExpressionException e) {
            FuseLog.e(TAG, "Could not parse ActionsConfigParser", e);
        }
    }
}
