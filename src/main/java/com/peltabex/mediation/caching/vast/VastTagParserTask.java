/*
 * Parses a batch of VAST tags on a fixed pool of three threads, one task per ModelParsingInfo.
 * Each task takes xmlOrUrl as a URL to download when URLUtil accepts it, and otherwise as the XML
 * text itself. The XML is run through VASTProcessor, and the resulting model is handed to
 * CacheableVastObjectFactory. Outcomes go to the listener from the pool thread, either as a
 * finished CacheableVastObject or as error codes together with the info that failed.
 */
package com.peltabex.mediation.caching.vast;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.URLUtil;

import com.peltabex.mediation.caching.CacheableVastObject;
import com.peltabex.mediation.vast.model.VASTModel;
import com.peltabex.mediation.vast.processor.VASTMediaPicker;
import com.peltabex.mediation.vast.processor.VASTProcessor;
import com.peltabex.mediation.vast.util.DefaultMediaPicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VastTagParserTask {

    /**
     * Callbacks run on pool threads, not on the thread that called doInBackground.
     */
    public interface Listener {
        void onTagParsed(@NonNull CacheableVastObject cacheableVastObject);
        /**
         * httpResponseCode is -1 after a failed download or an unexpected runtime exception, and 0
         * when VASTProcessor itself returned the error.
         */
        void onParsingError(int vastError, int httpResponseCode, @NonNull ModelParsingInfo info);
    }

    @NonNull
    private final Context mContext;

    @NonNull
    private final Listener mListener;

    @NonNull
    private final ExecutorService mThreadPool;

    @NonNull
    private final CacheableVastObjectFactory mCacheableVastObjectFactory;

    public VastTagParserTask(@NonNull Context context,
                             @NonNull CacheableVastObjectFactory cacheableVastObjectFactory,
                             @NonNull Listener listener) {
        mContext = context;
        mListener = listener;
        // Per-instance pool, so at most three tags are in flight at once and further infos wait in
        // its queue.
        mThreadPool = Executors.newFixedThreadPool(3);
        mCacheableVastObjectFactory = cacheableVastObjectFactory;
    }

    /**
     * Returns as soon as the tasks are queued; callbacks may arrive in any order relative to the
     * list.
     */
    public void doInBackground(List<ModelParsingInfo> infos) {
        for (ModelParsingInfo info : infos) {
            mThreadPool.submit(new ProcessorRunnable(info));
        }
    }

    //parses one tag and reports the result to the listener
    private class ProcessorRunnable implements Runnable {
        private final ModelParsingInfo info;
        public ProcessorRunnable(@NonNull ModelParsingInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            try {
                String vastXmlFile;

                // Only strings that URLUtil judges valid URLs are downloaded; anything else goes
                // straight to the processor as XML.
                if (URLUtil.isValidUrl(info.xmlOrUrl)) {
                    vastXmlFile = loadVastXmlFromUrl(info);
                } else {
                    vastXmlFile = info.xmlOrUrl;
                }

                // a failed download has already been reported
                VASTModel model = vastXmlFile == null ? null : loadModelFromXml(vastXmlFile, info);
                // A null model means the error was already reported inside loadVastXmlFromUrl or
                // loadModelFromXml, so nothing more is sent here.
                if (model != null) {
                    try {
                        CacheableVastObject obj = mCacheableVastObjectFactory.getCacheableObject(model, info);
                        mListener.onTagParsed(obj);
                    } catch (CacheableVastObjectFactory.VastParsingException e) {
                        // Passes the factory's VAST error and HTTP status through unchanged.
                        mListener.onParsingError(e.vastError, e.httpResponseCode, info);
                    }
                }
            } catch (RuntimeException ex) {
                // submit() would keep this in a Future that nobody reads
                mListener.onParsingError(100, -1, info);
            }
        }
    }

    @Nullable
    private VASTModel loadModelFromXml(@NonNull String xmlValue, @NonNull ModelParsingInfo info) {
        // A fresh picker and processor are built for every call, so pool threads share no parser
        // state. This picker is separate from the one held by the factory.
        VASTMediaPicker mediaPicker = new DefaultMediaPicker(mContext);

        VASTProcessor processor = new VASTProcessor(mediaPicker);
        // Zero means success. Any other value is reported as the VAST error with HTTP code 0, and
        // null is returned.
        int error = processor.process(mContext, xmlValue, info.shouldValidateSchema, info.processingTimeout);

        if (error == 0) {
            return processor.getModel();
        }
        mListener.onParsingError(error, 0, info);
        return null;
    }

    /**
     * Download a vast xml from a url and return the String value of
     * the xml document
     */
    @Nullable
    private String loadVastXmlFromUrl(@NonNull ModelParsingInfo info) {
        // Any exception while opening or reading the URL is reported as error 100 with HTTP code
        // -1, and null is returned.
        BufferedReader in = null;
        try {
            URL url = new URL(info.xmlOrUrl);
            in = new BufferedReader(new InputStreamReader(url.openStream()));

            // StringBuffer is local to this call, so its synchronization gains nothing but does no
            // harm.
            StringBuffer response = new StringBuffer();
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                // Lines are rejoined with the platform separator, so the result always ends with
                // one. On Android, "a\r\nb" becomes "a\nb\n".
                response.append(inputLine).append(System.getProperty("line.separator"));
            }
            return response.toString();

        } catch (Exception ex) {
            mListener.onParsingError(100, -1, info);
            return null;
        } finally {
            // Closing runs on success and failure alike, and a failed close does not change what
            // is returned.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {}
            }
        }
    }
}
