/*
 * Builds a JSON array of records about deleted cached assets one put call at a time, keeping it as
 * text in a StringBuilder rather than as JSON objects.
 */
package com.peltabex.mediation.caching;

import android.support.annotation.NonNull;

import com.peltabex.mediation.util.StringUtil;

/**
 * Constructs and maintains the debug_deletion_report, which has details about the previous ads
 * that were deleted during an ad's failed download-retry.
 */
public class DebugDeletionReport {

    private StringBuilder sb = new StringBuilder("[");
    /**
     * Cleared by the first put, so a comma precedes every record except the first.
     */
    private boolean firstVal = true;

    public void put(@NonNull Asset asset, int status, boolean deleted, long timestamp) {
        if (firstVal) {
            firstVal = false;
        } else {
            sb.append(",");
        }

        sb.append("{");
        sb.append("\"file_name\":").append("\"").append(asset.file).append("\",");
        sb.append("\"serve_id\":").append("\"").append(StringUtil.join(asset.serveIds, ",")).append("\",");
        sb.append("\"priority_status\":").append("\"").append(status).append("\",");
        // Written as a bare 1 or 0, while priority_status above is quoted as a string.
        sb.append("\"deletion_Status\":").append(deleted ? 1 : 0).append(",");
        sb.append("\"deletion_timestamp\":").append(timestamp);
        sb.append("}");
    }

    @Override
    public String toString() {
        // Appends the closing bracket to a copy only, so toString can be called repeatedly and put
        // still works afterwards; with no puts the result is [].
        return sb.toString() + "]";
    }


}
