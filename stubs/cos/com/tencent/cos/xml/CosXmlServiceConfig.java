// Stand-in for the Tencent COS (cloud object storage) SDK (not served by the registry): uploads go
// by plain HTTP PUT to the app backend's storage path (see COSXMLUploadTask).
package com.tencent.cos.xml;

/** Service settings: app id and region (kept, not used for the stand-in's upload URL). */
public class CosXmlServiceConfig {
    private final String appid;
    private final String region;
    private final boolean debuggable;

    private CosXmlServiceConfig(Builder builder) {
        this.appid = builder.appid;
        this.region = builder.region;
        this.debuggable = builder.debuggable;
    }

    public String getAppid() {
        return appid;
    }

    public String getRegion() {
        return region;
    }

    public static class Builder {
        private String appid;
        private String region;
        private boolean debuggable;

        public Builder setAppidAndRegion(String appid, String region) {
            this.appid = appid;
            this.region = region;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
