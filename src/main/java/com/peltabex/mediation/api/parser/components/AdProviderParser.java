/*
 * Reads ad provider configuration from every p element under any ad_providers element. Each p
 * element becomes one AdAdapterConfig, built from its attributes and its named ids, and is added
 * to the response builder. An optional global_to attribute on ad_providers sets a global provider
 * timeout before any provider is added. parse uses the expressions filled by compileExpressions,
 * so compileExpressions must run first. An XPath evaluation failure is logged and stops any
 * remaining providers from being added.
 */
package com.peltabex.mediation.api.parser.components;

import android.support.annotation.NonNull;

import com.peltabex.mediation.api.ResponseBuilder;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.peltabex.mediation.data.AdAdapterConfig;
import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.util.StringUtil;

import java.util.HashMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdProviderParser extends ResponseParser.Component {
    private static final String TAG = "ResponseParser.Component." + AdProviderParser.class.getSimpleName();
    private XPathExpression autoloadOnAdCloseXPathExpression;
    private XPathExpression autoloadOnStartXPathExpression;
    private XPathExpression xPathExpression;
    private XPathExpression idsXPathExpression;
    private XPathExpression globalTimeoutXPathExpression;

    public AdProviderParser(@NonNull XPath xPath) {
        super(xPath);
    }

    @Override
    protected void compileExpressions()  throws XPathExpressionException {
        // The leading // matches ad_providers anywhere in the document, not only under the root.
        this.xPathExpression = this.mXPath.compile("//ad_providers/p");
        // Relative path, evaluated against each p node to find its ids/id children.
        this.idsXPathExpression = this.mXPath.compile("ids/id");
        // string() takes the attribute of the first ad_providers in document order; with no
        // global_to attribute the result is the empty string, which parseInt rejects, so no
        // timeout is set.
        this.globalTimeoutXPathExpression = this.mXPath.compile("string(//ad_providers/@global_to)");
    }

    @Override
    public void parse(@NonNull Document document, @NonNull final ResponseBuilder builder) {
        try {

            String globalTO = (String) this.globalTimeoutXPathExpression.evaluate(
                    document, XPathConstants.STRING);
            if (globalTO != null) {
                try {
                    // For example global_to="5000" sets 5000; a non-numeric value is ignored and
                    // the timeout stays unset.
                    int globalToVal = Integer.parseInt(globalTO);
                    builder.setGlobalProviderTimeout(globalToVal);
                } catch (NumberFormatException ex) {
                }
            }

            final NodeList configs = (NodeList) this.xPathExpression.evaluate(document, XPathConstants.NODESET);

            for (int i = 0; i < configs.getLength(); i++) {
                final Node adapterConfig = configs.item(i);
                final HashMap<String, String> values = getAttributes(adapterConfig);

                final NodeList idNodes = (NodeList) this.idsXPathExpression.evaluate(adapterConfig, XPathConstants.NODESET);
                final HashMap<String, String> ids = getIdMap(idNodes);

                builder.addAdAdapterConfigs(AdAdapterConfig.createFromValues(values, ids));
            }
        }
        catch (XPathExpressionException e) {
            FuseLog.e(TAG, "Could not parse AdProviderParser", e);
        }
    }

    /**
     * Maps each id element's name attribute to its trimmed text. It skips ids with no attributes,
     * a missing or empty name, or empty text, and a repeated name keeps the last value.
     */
    private HashMap<String, String> getIdMap(NodeList idNodes) {
        final HashMap<String, String> ids = new HashMap<String, String>();
        for (int j = 0; j < idNodes.getLength(); j++) {
            Node idNode = idNodes.item(j);
            NamedNodeMap attributes = idNode.getAttributes();
            if (attributes != null) {
                Node nameNode = attributes.getNamedItem("name");
                if (nameNode != null) {
                    String idName = nameNode.getTextContent();
                    if (!StringUtil.isNullOrEmpty(idName)) {
                        String value = idNode.getTextContent();

                        // Emptiness is checked before trimming, so text made only of spaces is
                        // stored as an empty string.
                        if (!StringUtil.isNullOrEmpty(value)) {
                            ids.put(idName, value.trim());
                        }
                    }
                }
            }
        }
        return ids;
    }

}
