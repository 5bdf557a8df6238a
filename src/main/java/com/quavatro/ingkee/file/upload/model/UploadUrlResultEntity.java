/*
 * The field names match the reply's JSON keys, including effect_url, so the reply maps onto these
 * public fields by name; one header name may carry several values.
 */
package com.quavatro.ingkee.file.upload.model;

import java.util.List;
import java.util.Map;

/**
 * The upload-URL reply: {"response": [{url, headers: {name: [values]}, effect_url}]}.
 */
public class UploadUrlResultEntity {
    public List<UploadUrlEntity> response;

    public static class UploadUrlEntity {
        /** Where the file is PUT. */
        public String url;
        /** Headers the PUT must carry. */
        public Map<String, List<String>> headers;
        /** Where the uploaded file is served, if not at url. */
        public String effect_url;
    }
}
