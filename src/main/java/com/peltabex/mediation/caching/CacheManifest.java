/*
 * Reads and writes the on-disk cache manifest, a JSON object holding an integer version and an
 * array of asset records. deserializeManifest streams the input with JsonReader and checks the
 * version against MANIFEST_VERSION. It hands each array element to readAsset, which builds one
 * Asset or throws ManifestException. Any such failure, or an IOException, discards everything read
 * so far and yields an empty AssetList. serializeManifest writes the records back with org.json,
 * using exactly the field names readAsset accepts.
 */
package com.peltabex.mediation.caching;

import android.support.annotation.NonNull;
import android.util.JsonReader;
import android.util.Log;

import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between the JSON cache manifest and an AssetList
 */
public class CacheManifest {
    private static final String TAG = "Cache - " + CacheManifest.class.getSimpleName();

    /**
     * Compared by deserializeManifest against the stored version; any other number, for example a
     * stored 2 while this is 1, makes the whole manifest read as empty.
     */
    public static int MANIFEST_VERSION = 1;  // the version of the manifest file

    /**
     * Create an {@link AssetList} from the json manifest supplied in the inputStream
     * @param inputStream the input stream of the manifest file
     * @return the resulting AssetList.  May be empty if there is an error, but not null.
     */
    @NonNull
    public AssetList deserializeManifest(@NonNull InputStream inputStream) {
        AssetList result = new AssetList();

        try {
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            // Set only when a matching version key is seen. The key may come before or after the
            // assets array, because assets are parsed either way and are only discarded at the end
            // if the version never appeared.
            boolean isVersionVerified = false;
            // Read the wrapper object
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("version")) {
                    int readVersion = reader.nextInt();
                    if (readVersion != MANIFEST_VERSION) {
                        Log.d(TAG, "Cache manifest version mismatch.  Expected: " + MANIFEST_VERSION + " found: " + readVersion);
                        // Jumps to the catch below, so assets already read are dropped along with
                        // the rest.
                        throw new ManifestException();
                    } else {
                        isVersionVerified = true;
                    }
                } else if (name.equals("assets")) {
                    // Read the array of assets
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Asset asset = readAsset(reader);
                        // readAsset throws rather than returning null, so one malformed entry ends
                        // the loop and, through the catch, empties the entire result.
                        result.put(asset.id, asset);
                    }
                    reader.endArray();
                }
            }
            // A manifest without a version is discarded
            if (!isVersionVerified) {
                result = new AssetList();
            }
        } catch (IOException|ManifestException e) {
            // An IllegalStateException raised inside an asset arrives here wrapped as
            // ManifestException, so malformed JSON is handled the same way as a version mismatch.
            FuseLog.w(TAG, "Could not read manifest file", e);
            result = new AssetList();
        }

        return result;
    }

    /**
     * Deserialize the {@link Asset} from the reader
     */
    private Asset readAsset(JsonReader reader) throws IOException, ManifestException {
        // Sentinels for fields not yet seen. id and file must end non-empty, fileSize must end at
        // 0 or more, and ttl must end above -2, so -1 and any larger ttl pass; timestamps may stay
        // null.
        String id = null, file = null;
        long fileSize = -1;
        long ttl = -2L;
        Asset.NullProofHashSet<String> serveIds = new Asset.NullProofHashSet<>();
        Long downloadTimestamp = null, lastUpdateTimestamp = null, lastDisplayedTimestamp = null;

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("id")) {
                    id = reader.nextString();
                } else if (name.equals("ttl")) {
                    ttl = reader.nextLong();
                } else if (name.equals("file")) {
                    file = reader.nextString();
                } else if (name.equals("filesize")) {
                    fileSize = reader.nextLong();
                } else if (name.equals("downloadTimestamp")) {
                    downloadTimestamp = reader.nextLong();
                } else if (name.equals("lastUpdateTimestamp")) {
                    lastUpdateTimestamp = reader.nextLong();
                } else if (name.equals("lastDisplayedTimestamp")) {
                    lastDisplayedTimestamp = reader.nextLong();
                } else if (name.equals("serveIds")) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        String serveId = reader.nextString();
                        serveIds.add(serveId);
                    }
                    reader.endArray();
                } else { // Bad name
                    // A field name outside the eight handled above rejects the asset, and through
                    // deserializeManifest the whole manifest. A field added to serializeManifest
                    // therefore needs a matching branch here first.
                    throw new ManifestException();
                }
            }

            reader.endObject();

            // Example: an object with id "a", file "a.mp4" and filesize 10 but no ttl leaves ttl
            // at -2 and is rejected here.
            if (StringUtil.isNullOrEmpty(id) ||
                    StringUtil.isNullOrEmpty(file) ||
                    ttl <= -2L ||
                    fileSize < 0) {
                throw new ManifestException();
            }
        } catch (IllegalStateException e) {
            // JsonReader reports a wrong token, such as an array where nextString expects a value,
            // with IllegalStateException; wrapping it lets callers catch one checked type.
            throw new ManifestException(e);
        }
        return new Asset(id, ttl, file, fileSize, downloadTimestamp, lastUpdateTimestamp, lastDisplayedTimestamp, serveIds);
    }

    @NonNull
    public String serializeManifest(AssetList assetList) {
        String output = null;
        try {
            JSONObject mediationData = new JSONObject();
            mediationData.put("version", MANIFEST_VERSION);
            JSONArray assets = new JSONArray();

            for (String assetId : assetList.keySet()) {
                Asset asset = assetList.get(assetId);
                JSONObject assetObj = new JSONObject();
                // Writes the map key rather than asset.id, so the stored id is whatever key the
                // entry sits under.
                assetObj.put("id", assetId);
                assetObj.put("ttl", asset.ttl);
                assetObj.put("file", asset.file);
                assetObj.put("filesize", asset.fileSize);
                if (asset.serveIds != null && asset.serveIds.size() > 0) {
                    assetObj.put("serveIds", new JSONArray(asset.serveIds));
                } else {
                    // An empty array is still written so the key is always present; readAsset
                    // reads it back as an empty set.
                    assetObj.put("serveIds", new JSONArray());
                }
                // org.json's put removes the key when the value is null, so an absent timestamp is
                // left out and reads back as null in readAsset.
                assetObj.put("downloadTimestamp", asset.downloadTimestamp);
                assetObj.put("lastUpdateTimestamp", asset.lastUpdateTimestamp);
                assetObj.put("lastDisplayedTimestamp", asset.lastDisplayedTimestamp);
                assets.put(assetObj);
            }

            mediationData.put("assets", assets);
            output = mediationData.toString();

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return output;
    }

    /**
     * Exception wrapper for read/write manifest errors
     */
    public static class ManifestException extends Exception {
        public ManifestException() {
            super();
        }
        public ManifestException(Exception e) {
            super(e);
        }

    }

}
