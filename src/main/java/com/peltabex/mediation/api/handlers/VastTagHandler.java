package com.peltabex.mediation.api.handlers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.webkit.URLUtil;

import com.peltabex.mediation.ActivityProvider;
import com.peltabex.mediation.api.Response;
import com.peltabex.mediation.api.ResponseHandler;
import com.peltabex.mediation.caching.CacheableVastObject;
import com.peltabex.mediation.caching.VastCacheManager;
import com.peltabex.mediation.caching.vast.CacheableVastObjectFactory;
import com.peltabex.mediation.caching.vast.ModelParsingInfo;
import com.peltabex.mediation.caching.vast.VastTagParserTask;
import com.peltabex.mediation.data.AdAdapterConfig;
import com.peltabex.mediation.data.AdAdapterParameters;
import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.util.StringUtil;
import com.peltabex.mediation.vast.util.DefaultMediaPicker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Extracts vast tags from an ad adapter tag and sends them for processing.
 *
 * 1.) Set peltabex configuration from response if present.
 *
 * 2.) Gather vast provider ids by active ad adapter tags in the response.
 *      > if any tag is marked as vast then note the id
 *      > set any peltabex configuration time/size limits for that provider id into the VastCacheManager
 *
 * 3.) Create ModelParsingInfo objects from adapter parameters list in the response
 *      > look only for parameter ids that match vast provider ids found in the ad adapter tags
 *      > find the tag content in the adapter parameters map that we need to process.
 *      > get validation instructions ahead of time
 *      > extract postroll config from parameters
 *      > extract video attributes from parameters
 *      > omit the tag if there is no tag content (silently failing with respect to vast)
 *
 * 4.) Hand the tags to the parser task to parse them and save out the cached VAST objects
 *
 */
public class VastTagHandler implements ResponseHandler, VastTagParserTask.Listener
{
    private static final String TAG = "VastTagHandler";
    @NonNull
    private final ActivityProvider mActivityProvider;
    @NonNull
    public final VastCacheManager vastCacheManager;
    private Set<Integer> vastProviderIds = new HashSet<>();
    private Set<Integer> providerIdsThatShouldValidateSchema = new HashSet<>();

    public VastTagHandler(@NonNull ActivityProvider activityProvider,
                          @NonNull VastCacheManager vastCacheManager)
    {
        mActivityProvider = activityProvider;
        this.vastCacheManager = vastCacheManager;
    }


    @Override
    public boolean handleResponse(@NonNull Response response)
    {
        boolean handled = false;

        if (response.vastCacheConfig != null) {
            vastCacheManager.setVastCacheConfig(response.vastCacheConfig);
            handled = true;
        }

        if (response.vastPriorityList != null) {
            vastCacheManager.setPriorityList(response.vastPriorityList);
            handled = true;
        }

        return handled;
    }

    @Override
    public void onPostHandle(@NonNull Response response)
    {
        // first, gather vast provider ids by active ad adapter tags in the response
        if (response.adAdapterConfigs != null && response.adAdapterConfigs.length > 0) {
            for (AdAdapterConfig adAdapterConfig : response.adAdapterConfigs) {
                if (adAdapterConfig.isVast) {
                    // is a vast adapter
                    vastProviderIds.add(adAdapterConfig.id);

                    // consider adapter's schema validation preference
                    if (adAdapterConfig.shouldValidateSchema) {
                        providerIdsThatShouldValidateSchema.add(adAdapterConfig.id);
                    }

                    // set download timeout for adapter's vast
                    vastCacheManager.setProviderDownloadTimeLimit(
                            adAdapterConfig.id,
                            adAdapterConfig.vastCacheTimeout
                    );

                    // set maximum file size for adapter's vast
                    if (!StringUtil.isNullOrEmpty(adAdapterConfig.maxVastFileSize)) {
                        try {
                            float megabytes = Float.parseFloat(adAdapterConfig.maxVastFileSize);
                            long bytes = (long) (megabytes * (1000 * 1000));
                            vastCacheManager.setProviderMaxFileSize(adAdapterConfig.id, bytes);
                        } catch (NumberFormatException err) {
                            // failed to parse megabyte float; no limit is set
                        }
                    }
                }
            }
        }


        // second, create model parsing info from the adapter parameters
        List<ModelParsingInfo> modelParsingInfos = new ArrayList<>();
        if (response.adAdapterParameters != null) {
            for (AdAdapterParameters adAdapterParameters : response.adAdapterParameters) {
                if (vastProviderIds.contains(adAdapterParameters.id)) {
                    // get vast tag content to parse
                    String vastTagContent = adAdapterParameters.values.get("script");

                    // omit this tag as none is present to parse
                    if (vastTagContent == null) {
                        continue; // no more to do up here.
                    }

                    String serveId = adAdapterParameters.values.get("serve_id");
                    Integer campaignId = null;
                    try {
                        campaignId = Integer.parseInt(adAdapterParameters.values.get("campaign_id"));
                    } catch (NumberFormatException err) {
                        // failed to parse, null is fine
                    }

                    Integer ttl = null;
                    try {
                        ttl = Integer.parseInt(adAdapterParameters.values.get("ttl_s"));
                    } catch (NumberFormatException err) {
                        // failed to parse, null is fine
                    }

                    // note if this tag should be schema validated
                    boolean shouldValidateSchema = providerIdsThatShouldValidateSchema.contains(adAdapterParameters.id);

                    // note timeout for this vast provider
                    long downloadTimeLimitMillis = vastCacheManager.getProviderDownloadTimeLimit(adAdapterParameters.id);

                    // postroll config from these parameters
                    boolean postrollShouldShow = "1".equals(adAdapterParameters.values.get("postroll"));
                    String postrollVastTag = adAdapterParameters.endCard.get("script");

                    // video attributes from parameters
                    String callToAction = adAdapterParameters.values.get("cta");
                    int closeButtonDelayMillis = -1;
                    try {
                        closeButtonDelayMillis = Integer.parseInt(adAdapterParameters.values.get("cb_ms"));
                    } catch (NumberFormatException err) {
                        // failed to parse, keep -1
                    }


                    // create model parsing info
                    // will be parsed in the next step.
                    ModelParsingInfo modelInfo = new ModelParsingInfo(
                            adAdapterParameters.id,
                            vastTagContent,
                            shouldValidateSchema,
                            serveId,
                            campaignId,
                            ttl,
                            postrollShouldShow,
                            postrollVastTag,
                            callToAction,
                            closeButtonDelayMillis,
                            downloadTimeLimitMillis
                    );

                    // ready to parse this tag.
                    modelParsingInfos.add(modelInfo);
                }
            }
        }


        // third, parse all of the vast tags and save out cached vast objects
        if (modelParsingInfos.size() > 0) {
            Context context = mActivityProvider.get();
            VastTagParserTask parserTask = new VastTagParserTask(
                    context,
                    new CacheableVastObjectFactory(new DefaultMediaPicker(context)),
                    this // VastTagParserTask.Listener
            );

            parserTask.doInBackground(modelParsingInfos);
        }
    }


    @Override
    public void onTagParsed(CacheableVastObject cacheableVastObject)
    {
        vastCacheManager.addVastCacheObject(cacheableVastObject);
    }


    @Override
    public void onParsingError(int errorCode, int httpResponseCode, ModelParsingInfo modelParsingInfo)
    {
        URL url = null;
        try {
            if (URLUtil.isValidUrl(modelParsingInfo.xmlOrUrl)) {
                url = new URL(modelParsingInfo.xmlOrUrl);
            }
        } catch (MalformedURLException ignored) {}

        vastCacheManager.onVastProcessingError(
                modelParsingInfo.providerId,
                errorCode,
                httpResponseCode,
                url,
                modelParsingInfo.campaignId,
                modelParsingInfo.serveId
        );

        FuseLog.w(TAG, "Vast parsing error: " + errorCode + " " + modelParsingInfo);
    }
}
