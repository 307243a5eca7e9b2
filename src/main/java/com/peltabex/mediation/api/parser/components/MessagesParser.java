package com.peltabex.mediation.api.parser.components;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.ResponseBuilder;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.peltabex.mediation.data.Message;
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
 * Parse game messages from the messages component of the data packet
 */
public class MessagesParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + MessagesParser.class.getSimpleName();

    private XPathExpression xPathExpression;

    public MessagesParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions() throws XPathExpressionException {
        xPathExpression = mXPath.compile("/xml/bootstrap/messages/message");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull ResponseBuilder builder) {
        try {
            // Loop over all of the "message" elements
            NodeList messageList = (NodeList)xPathExpression.evaluate(document, XPathConstants.NODESET);
            for (int i = 0; i < messageList.getLength(); i++) {
                Node node = messageList.item(i);

                // Gather all of the text values for this message into a map
                HashMap<String, String> messageData = getAttributes(node);
                messageData.putAll(getChildValues(node));

                // Create a message and add it to the builder
                Message m = Message.createFromValues(messageData);
                if (m != null) {
                    builder.addMessage(m);
                }
            }
        } catch (XPathExpressionException e) {
            FuseLog.e(TAG, "Could not parse MessagesParser", e);
        }
    }
}
