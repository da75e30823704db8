// Stand-in for Jade's IPluginConfig, which cannot be downloaded here.
package snownee.jade.api.config;

public interface IPluginConfig {
}
