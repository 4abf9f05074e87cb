/**
 * Contract for an object that can be activated, deactivated and refreshed, with no arguments.
 */
public abstract interface StateHandler
{
  public abstract void activate();
  public abstract void deactivate();
  public abstract void refresh();
}
