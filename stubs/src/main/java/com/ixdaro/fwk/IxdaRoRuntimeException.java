// Stand-in for the host framework's unchecked exception.
package com.ixdaro.fwk;

/** Unchecked exception of the framework. */
public class IxdaRoRuntimeException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public IxdaRoRuntimeException(String message) {
    super(message);
  }

  public IxdaRoRuntimeException(Throwable cause) {
    super(cause);
  }

  public IxdaRoRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }
}
