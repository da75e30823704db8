// Stand-in for Jade's IToggleableProvider, which cannot be downloaded here.
package snownee.jade.api;

public interface IToggleableProvider extends IJadeProvider {
}
