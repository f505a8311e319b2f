// Stand-in for the Tencent COS (cloud object storage) SDK (not served by the registry): uploads go
// by plain HTTP PUT to the app backend's storage path (see COSXMLUploadTask).
package com.tencent.cos.xml.transfer;

/** Multipart sizes; kept only: the stand-in always uploads in one PUT. */
public class TransferConfig {
    private final long divisionForCopy;
    private final long sliceSizeForCopy;
    private final long divisionForUpload;
    private final long sliceSizeForUpload;

    private TransferConfig(Builder builder) {
        this.divisionForCopy = builder.divisionForCopy;
        this.sliceSizeForCopy = builder.sliceSizeForCopy;
        this.divisionForUpload = builder.divisionForUpload;
        this.sliceSizeForUpload = builder.sliceSizeForUpload;
    }

    public static class Builder {
        private long divisionForCopy;
        private long sliceSizeForCopy;
        private long divisionForUpload;
        private long sliceSizeForUpload;

        public Builder setDividsionForCopy(long size) {
            this.divisionForCopy = size;
            return this;
        }

        public Builder setSliceSizeForCopy(long size) {
            this.sliceSizeForCopy = size;
            return this;
        }

        public Builder setDivisionForUpload(long size) {
            this.divisionForUpload = size;
            return this;
        }

        public Builder setSliceSizeForUpload(long size) {
            this.sliceSizeForUpload = size;
            return this;
        }

        public TransferConfig build() {
            return new TransferConfig(this);
        }
    }
}
