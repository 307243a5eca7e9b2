/*
 * Turns a parsed VAST model into a CacheableVastObject. The injected media picker chooses one
 * media file, and its location and delivery type are written back onto the model. A HEAD request
 * to that location then checks that it answers 200 and reads its content length. Each failure
 * surfaces as a VastParsingException that carries a VAST error code and the HTTP status, or -1
 * when no status was obtained; VastTagParserTask forwards these to its listener.
 */
package com.peltabex.mediation.caching.vast;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.peltabex.mediation.caching.CacheableVastObject;
import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.vast.model.VASTMediaFile;
import com.peltabex.mediation.vast.model.VASTModel;
import com.peltabex.mediation.vast.processor.VASTMediaPicker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CacheableVastObjectFactory {

    /**
     * Prefix for every FuseLog warning written by this factory.
     */
    private static final String TAG = "VastCache - CacheableVastObjectFactory";

    @NonNull
    private final VASTMediaPicker mediaPicker;

    /**
     * One picker is kept for the factory's lifetime and decides which of each model's media files
     * gets cached.
     */
    public CacheableVastObjectFactory(@NonNull VASTMediaPicker mediaPicker) {
        this.mediaPicker = mediaPicker;
    }

    @NonNull
    public CacheableVastObject getCacheableObject(VASTModel model, ModelParsingInfo info)
            throws VastParsingException {

        // Both of the next checks fail before any network access. An absent pick and an empty
        // location both map to VAST error 403 with HTTP code -1.
        VASTMediaFile pickedMediaFile = mediaPicker.pickVideo(model.getMediaFiles());

        if (pickedMediaFile == null) {
            throw new VastParsingException("No media file found",
                    403, -1);
        }
        String mediaFileLocation = pickedMediaFile.getValue();
        // The delivery type is not checked; whatever the picked file holds, null included, is
        // copied onto the model.
        String deliveryType = pickedMediaFile.getDelivery();
        if (TextUtils.isEmpty(mediaFileLocation)) {
            throw new VastParsingException("No file location for found media file",
                    403, -1);
        }
        // The model is updated before the request, so even when the HEAD request fails the model
        // already points at the picked file.
        model.setPickedMediaFileLocation(mediaFileLocation);
        model.setPickedMediaFileDeliveryType(deliveryType);
        try {
            // A malformed location throws MalformedURLException, an IOException, so it ends in the
            // catch below with error 400.
            URL url = new URL(mediaFileLocation);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(true);
            // Only headers are fetched here; the media itself is not downloaded by this method.
            conn.setRequestMethod("HEAD");
            // Only the connect timeout is set, so reading the response relies on the connection's
            // default read timeout.
            conn.setConnectTimeout(5000);
            conn.connect();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Status mapping traced: a final 404 gives vastError 401 and httpResponseCode 404,
                // while a 500 gives 400 and 500. Redirects are followed first, so the status
                // checked is the final one.
                int vastError = 400;

                if(conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    vastError = 401;
                }

                FuseLog.w(TAG, "Problem creating CacheableVastObject.  Server returned non 200 " +
                        "response code: " + conn.getResponseCode() + " for url: " +
                        mediaFileLocation);

                throw new VastParsingException("HEAD request returned non 200 response code " +
                        conn.getResponseCode(), vastError, conn.getResponseCode());
            }
            // HttpURLConnection reports -1 here when the length is unknown, and that value is
            // passed on as the file size.
            int fileSize = conn.getContentLength();
            conn.disconnect();
            // Keeps everything after the last slash. For example, "a/b/clip.mp4" gives "clip.mp4",
            // and a location ending in "/" gives an empty name.
            String filename = mediaFileLocation.substring(mediaFileLocation.lastIndexOf('/') + 1);
            return new CacheableVastObject(url, info.providerId,
                    filename, fileSize, model, info.serveId, info.campaignId,
                    conn.getResponseCode(), info.ttl, info.shouldShowPostroll,
                    info.endcardScript, info.callToAction, info.closeButtonDelay);
        } catch (IOException e) {
            // Reached for connect timeouts, malformed URLs and any other I/O error; the cause is
            // kept on the thrown exception.
            FuseLog.w(TAG, "Problem creating CachableVastObject for url: " + mediaFileLocation, e);
            throw new VastParsingException("Error occurred getting file info",
                    400, -1, e);
        }
    }

    /**
     * Non-static inner exception, so callers catch it as
     * CacheableVastObjectFactory.VastParsingException and read the two public codes directly.
     */
    class VastParsingException extends Exception {
        /**
         * The vast error that should be fired.
         */
        public int vastError;

        /**
         * The http response code
         */
        public int httpResponseCode;

        public VastParsingException(String message, int vastError, int httpResponseCode) {
            super(message);
            this.vastError = vastError;
            this.httpResponseCode = httpResponseCode;
        }

        public VastParsingException(String message, int vastError, int httpResponseCode, IOException e) {
            super(message, e);

            this.httpResponseCode = httpResponseCode;
            this.vastError = vastError;
        }
    }
}
