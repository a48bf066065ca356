/*
 * Lets a callback written against this package's IEventCallback be used where the
 * com.synenia.jaxr.importexport interface is expected. Each method forwards to the wrapped
 * callback. The other package's ExportException is rebuilt as this package's ExportException from
 * its message alone, so the cause and stack trace of the original are not passed on.
 */
package com.synenia.importexport;

import javax.xml.registry.infomodel.RegistryObject;

/**
 * Adapts an IEventCallback to the com.synenia.jaxr.importexport.IEventCallback interface.
 */
public class IEventCallbackAdapter implements com.synenia.jaxr.importexport.IEventCallback {
    /**
     * Not checked for null in the constructor; a null callback fails on the first forwarded call.
     */
    private IEventCallback oldcallback;
    public IEventCallbackAdapter( IEventCallback oldcallback ){
        this.oldcallback=oldcallback;
    }
    
    @Override
    public void accept(RegistryObject registryObject) {
        oldcallback.accept(registryObject);
    }

    @Override
    public void accept(String name) {
        oldcallback.accept(name);
    }

    @Override
    public void accept(Object object) {
        oldcallback.accept(object);
    }

    @Override
    public void accept(RegistryObject registryObject,
            com.synenia.jaxr.importexport.ExportException exception) {
        // Only getMessage() crosses over; the exception object handed in is not passed to the
        // wrapped callback.
        oldcallback.accept(registryObject, new ExportException(exception.getMessage()));
    }

    @Override
    public void accept(String name,
            com.synenia.jaxr.importexport.ExportException exception) {
        oldcallback.accept(name, new ExportException(exception.getMessage()));
    }

    public void actionMsg(String message) {
        oldcallback.actionMsg(message);
    }

    public void end() {
        oldcallback.end();
    }

    @Override
    public void error(
            com.synenia.jaxr.importexport.ExportException exception) {
        oldcallback.error(new ExportException(exception.getMessage()));
    }

    public void incStep() {
        oldcallback.incStep();
    }

    /**
     * Objects used for unanticipated errors are passed through unchanged, with no conversion.
     */
    public void reject(Object object) {
        oldcallback.reject(object);
    }

    @Override
    public void reject(RegistryObject registryObject,
            com.synenia.jaxr.importexport.ExportException exception) {
        oldcallback.reject(registryObject, new ExportException(exception.getMessage()));
    }

    @Override
    public void reject(String name,
            com.synenia.jaxr.importexport.ExportException exception) {
        oldcallback.reject(name, new ExportException(exception.getMessage()));
    }

    public void setSteps(int steps) {
        oldcallback.setSteps(steps);
    }

    public void start() {
        oldcallback.start();
    }

    public void stepMsg(String message) {
        oldcallback.stepMsg(message);        
    }

    public void warning(Object object) {
        oldcallback.warning(object);
    }

    @Override
    public void warning(RegistryObject registryObject,
            com.synenia.jaxr.importexport.ExportException exception) {
        oldcallback.warning(registryObject, new ExportException(exception.getMessage()));
    }

    @Override
    public void warning(String name,
            com.synenia.jaxr.importexport.ExportException exception) {
        oldcallback.warning(name,  new ExportException(exception.getMessage()));
    }
}
