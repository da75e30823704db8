// Stand-in for Jade's IBlockComponentProvider, which cannot be downloaded here.
package snownee.jade.api;

public interface IBlockComponentProvider extends IComponentProvider<BlockAccessor> {
}
