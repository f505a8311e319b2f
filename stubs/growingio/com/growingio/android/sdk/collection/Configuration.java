// Stand-in for the GrowingIO analytics SDK (not served by the registry): records nothing.
package com.growingio.android.sdk.collection;

/** Start options; only kept. */
public class Configuration {
    /**
     * These options are kept only for toString and change no tracking, unlike in the SDK.
     */
    private boolean trackAllFragments;
    private String channel;
    private boolean debugMode;
    private boolean testMode;

    public Configuration trackAllFragments() {
        this.trackAllFragments = true;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public Configuration setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public Configuration setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    @Override
    public String toString() {
        return "Configuration{channel=" + channel + ", trackAllFragments=" + trackAllFragments
                + ", debug=" + debugMode + ", test=" + testMode + "}";
    }
}
