/*
 * Stand-in for the ad mediation SDK (not rebuilt): the manager's configuration. Only configUrl,
 * the local JSON file of placements, has an effect here.
 */
package core;

import plugin.AdPluginConfig;

public final class AdConfig {
    final String configUrl;

    private AdConfig(String configUrl) {
        this.configUrl = configUrl;
    }

    public static final class Builder {
        private String configUrl;

        public Builder pluginConfig(AdPluginConfig pluginConfig) {
            return this;
        }

        public Builder foreground(boolean foreground) {
            return this;
        }

        public Builder configUrl(String configUrl) {
            this.configUrl = configUrl;
            return this;
        }

        public Builder refreshInterval(int seconds) {
            return this;
        }

        public AdConfig build() {
            return new AdConfig(configUrl);
        }
    }
}
