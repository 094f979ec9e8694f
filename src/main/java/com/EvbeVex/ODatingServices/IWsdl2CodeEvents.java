/*
 * Callback contract for a service call: started, ended, result by method name, or exception.
 */
package com.EvbeVex.ODatingServices;

public interface IWsdl2CodeEvents
{
    public void Wsdl2CodeFinished(String MethodName, Object Data);
    public void Wsdl2CodeFinishedWithException(Exception ex);
    public void Wsdl2CodeEndedRequest();
    public void Wsdl2CodeStartedRequest();

}
