/*
 * Turns each purchase element of a response document into a VerificationResponse on the
 * ResponseBuilder. parse relies on compileExpressions having set xPathExpression. For every
 * purchase it reads the verified flag and both transaction IDs from the attributes, and forwards
 * them only when both IDs are non-empty.
 */
package com.peltabex.mediation.api.parser.components;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.ResponseBuilder;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.peltabex.mediation.data.VerifiedPurchase;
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
 * Parse purchases from the purchase component of the data packet.
 */
public class RegisterIapParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + RegisterIapParser.class.getSimpleName();

    private XPathExpression xPathExpression;
    public RegisterIapParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions() throws XPathExpressionException {
        xPathExpression = mXPath.compile("/xml/purchase");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull ResponseBuilder builder) {
        try {
            // Loop over all of the "purchase" elements
            NodeList purchases = (NodeList) xPathExpression.evaluate(document, XPathConstants.NODESET);
            for (int i = 0; i < purchases.getLength(); i++) {
                // Because this try is per purchase, a bad verified value skips only that purchase,
                // without logging, and the loop moves on to the next one.
                try {
                    Node node = purchases.item(i);
                    // Get the purchase attributes
                HashMap<String, String> values = getAttributes(node);

                    // See if we were verified
                    int verified = -1; // assume unknown
                String verifiedStr = values.get("verified");
                // A missing or empty verified attribute keeps -1. A value of "1" gives 1, while
                // "yes" throws NumberFormatException and drops the purchase.
                if (verifiedStr != null && verifiedStr.length() != 0) {
                    verified = Integer.parseInt(verifiedStr);
                }

                    // Get the transaction IDs
                String transactionId = values.get("tx_id");
                    String originalTransactionId = values.get("o_tx_id");

                    // If either ID is missing or empty, the purchase is skipped silently, even
                    // when verified was read.
                    if (!StringUtil.isNullOrEmpty(transactionId) && !StringUtil.isNullOrEmpty(originalTransactionId)) {
                    // Both transaction IDs are present
                    builder.setPurchaseVerification(
                            new VerifiedPurchase.VerificationResponse(verified, transactionId, originalTransactionId));
                }
                } catch (NumberFormatException e) {
                }
            }
        } catch (XPathExpressionException e) {
            FuseLog.e(TAG, "Could not parse RegisterIapParser", e);
        }
    }
}
