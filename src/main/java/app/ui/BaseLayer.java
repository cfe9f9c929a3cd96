/*
 * Abstract Form subclass that adds no state or behavior of its own.
 */
package app.ui;

public abstract class BaseLayer extends Form {

  public BaseLayer() {
  }

}
