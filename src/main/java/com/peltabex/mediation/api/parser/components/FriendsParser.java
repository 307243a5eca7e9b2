/*
 * Reads the friends_list element of a response document and reports one of three outcomes to a
 * ResponseBuilder: one Player per valid friend element, a no-friends marker, or an error for
 * GET_FRIENDS_LIST. parse finds the element with the expression built in compileExpressions, so
 * compileExpressions must run before parse. parse checks the error attribute, then passes each
 * element child to parseFriendNode, which validates its attributes and either adds the friend or
 * logs a warning. A document without friends_list leaves the builder untouched.
 */
package com.peltabex.mediation.api.parser.components;

import android.support.annotation.NonNull;

import com.peltabex.mediation.FuseError;
import com.peltabex.mediation.api.ActionType;
import com.peltabex.mediation.api.ResponseBuilder;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.login.AccountType;
import com.peltabex.mediation.player.Player;

import java.util.HashMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parse friends from the friends_list component of the data packet.
 */
public class FriendsParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + FriendsParser.class.getSimpleName();

    private XPathExpression xPathExpression;

    public FriendsParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions() throws XPathExpressionException {
        xPathExpression = mXPath.compile("/xml/friends_list");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull ResponseBuilder builder) {
        try {
            // See if there is a friends list
            Node friendsListNode = (Node)xPathExpression.evaluate(document, XPathConstants.NODE);
            if (friendsListNode != null) {
                // See if we have an error
                int error = Integer.parseInt(getAttributes(friendsListNode).get("error"));
                if (error == 0) {
                    // No error, parse the friends list
                    NodeList children = friendsListNode.getChildNodes();
                    // Counts element children, not friends accepted. Two element children that
                    // both fail validation give parsed = 2, so setNoFriends is not called. Text
                    // and whitespace nodes are skipped and not counted.
                    int parsed = 0;
                    for (int i = 0; i < children.getLength(); i++) {
                        Node node = children.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            parseFriendNode(builder, node);
                            parsed++;
                        }
                    }
                    if (parsed == 0) {
                        builder.setNoFriends();
                    }
                } else {
                    // Error
                    FuseError errorCode = FuseError.fromValue(error);
                    builder.addError(ActionType.GET_FRIENDS_LIST, errorCode);
                }
            }
        } catch (XPathExpressionException e) {
            FuseLog.e(TAG, "Could not parse FriendsParser", e);
        }
    }

    private void parseFriendNode(@NonNull ResponseBuilder builder, @NonNull Node node) {
        HashMap<String, String> attributes = getAttributes(node);

        // Get attributes
        String alias = attributes.get("alias");
        String fuseId = attributes.get("fuse_id");
        // Stays null when type is missing or not an integer, since a missing type passes null to
        // parseInt, which also throws NumberFormatException.
        AccountType accountType = null;
        try {
            accountType = AccountType.fromValue(
                    Integer.parseInt(attributes.get("type")));
        } catch (NumberFormatException ex) {
            // failed to parse the type, the check below rejects this friend
        }
        // Only the exact string "1" marks a pending friend; an absent value, "0" or "true" all
        // give false.
        boolean pending = "1".equals(attributes.get("pending"));
        String accountId = attributes.get("account_id");

        // Verify attributes and add to the list
        if (alias != null && fuseId != null && accountType != null && accountId != null) {
            Player p = new Player(fuseId, alias, accountType, accountId, 0, pending);
            builder.addFriend(p);
        } else {
            FuseLog.w(TAG, "Could not parse friend: " + attributes);
        }
    }
}
