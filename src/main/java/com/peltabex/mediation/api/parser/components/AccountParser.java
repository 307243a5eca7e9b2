/*
 * Turns each account_registered element directly under the response root into an Account and adds
 * it to a ResponseBuilder. compileExpressions prepares the node-set XPath that parse later
 * evaluates against the document. Each element's account, fuse_id, type and error attributes are
 * read through getAttributes. Elements with bad or absent fields are dropped one at a time, so the
 * remaining elements are still added.
 */
package com.peltabex.mediation.api.parser.components;

import android.support.annotation.NonNull;

import com.peltabex.mediation.FuseError;
import com.peltabex.mediation.api.ResponseBuilder;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.login.Account;
import com.peltabex.mediation.login.AccountType;
import com.peltabex.mediation.util.StringUtil;

import java.util.HashMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccountParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + AccountParser.class.getSimpleName();
    private XPathExpression xPathExpression;

    public AccountParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions()  throws XPathExpressionException {
        this.xPathExpression = this.mXPath.compile("/xml/account_registered");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull final ResponseBuilder builder) {
        try {
            final NodeList accountNodes = (NodeList) this.xPathExpression.evaluate(document, XPathConstants.NODESET);

            for (int i = 0; i < accountNodes.getLength(); i++) {
                // The try sits inside the loop, so a number that fails to parse skips only its own
                // element.
                try {
                    Node accountNode = accountNodes.item(i);
                    HashMap<String, String> values = getAttributes(accountNode);

                    String accountID = values.get("account");
                    String fuseID = values.get("fuse_id");

                    // Integer.parseInt throws NumberFormatException on null or non-numeric text.
                    // For example, type="abc" or a missing error attribute sends control to the
                    // catch below, and that element is skipped.
                    int type = Integer.parseInt(values.get("type"));
                    int error = Integer.parseInt(values.get("error"));

                    // Both IDs are required. The numbers are parsed before this check, so a bad
                    // number skips the element even when both IDs are present.
                    if (!StringUtil.isNullOrEmpty(accountID) && !StringUtil.isNullOrEmpty(fuseID)) {
                        builder.addAccount(new Account(accountID,
                                fuseID,
                                AccountType.fromValue(type),
                                FuseError.fromValue(error)));
                    }
                } catch (NumberFormatException ex) {
                    // failed to parse type or error code
                }
            }
        } catch (XPathExpressionException e) {
            FuseLog.e(TAG, "Could not parse AccountParser", e);
        }
    }
}
