/*
 * Constructs a request by passing the command and both flags unchanged to RequestBase.
 */
package PelmeDex;

class ConfigurableRequest
 extends RequestBase
{
  public ConfigurableRequest(Command cmd, boolean cancellable, boolean netCapped)
  {
    super(cmd, cancellable, netCapped);
  }
}
