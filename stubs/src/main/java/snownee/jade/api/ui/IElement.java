// Stand-in for Jade's IElement (one piece of a tooltip line), which cannot be downloaded here.
package snownee.jade.api.ui;

public interface IElement {
    String getMessage();
}
