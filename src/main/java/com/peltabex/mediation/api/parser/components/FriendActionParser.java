/*
 * Collects errors reported for friend actions. Each /xml/friend_action element carries an error
 * code plus fuse_id and action_id attributes. Every element whose code maps to something other
 * than FuseError.NONE is passed to the builder. An element whose error attribute does not parse as
 * an integer is skipped on its own. An XPath evaluation failure is logged and ends the pass.
 */
package com.peltabex.mediation.api.parser.components;

import android.support.annotation.NonNull;

import com.peltabex.mediation.FuseError;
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

public class FriendActionParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + FriendActionParser.class.getSimpleName();
    private XPathExpression xPathExpression;

    public FriendActionParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions()  throws XPathExpressionException {
        this.xPathExpression = this.mXPath.compile("/xml/friend_action");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull final ResponseBuilder builder) {

        try {
            // Evaluated as a node set, so each of several friend_action elements directly under
            // the root is handled.
            final NodeList friendActionNodes = (NodeList) this.xPathExpression.evaluate(document, XPathConstants.NODESET);

            for (int i = 0; i < friendActionNodes.getLength(); i++) {
                Node friendActionNode = friendActionNodes.item(i);
                HashMap<String, String> actionAttributes = getAttributes(friendActionNode);
                FuseError error;
                try {
                    // A missing error attribute reaches parseInt as null, which also throws
                    // NumberFormatException, so that element is skipped the same way as a
                    // non-numeric code.
                    error = FuseError.fromValue(Integer.parseInt(actionAttributes.get("error")));
                } catch (NumberFormatException ex) {
                    // failed to parse the error code
                    continue;
                }

                // We only want to store a friend action error if the error code is not "NO ERROR".
                if (error != FuseError.NONE) {
                    // Both ids are passed to the builder as read, with no check for presence or
                    // format.
                    String fuseId = actionAttributes.get("fuse_id");
                    String actionId = actionAttributes.get("action_id");

                    builder.addFriendActionError(fuseId, actionId, error);
                }
            }
        } catch (XPathExpressionException e) {
            FuseLog.e(TAG, "Could not parse FriendActionParser", e);
        }
    }
}
