package com.synenia.importexport;

import javax.xml.registry.infomodel.RegistryObject;

/**
 * Receives progress and outcomes of import and export. Outcomes are reported for a registry
 * object, for a compound object given as text, or for an arbitrary object.
 */
public interface IEventCallback {
    /**
     * Set the number of expected steps.
     */
    void setSteps( int steps );
    /**
     * Signal start of import or export or export model
     */
    void start();
    /**
     * Signal end of import or export or export model.
     */
    void end();
    /**
     * Signal progress by one potential message ("step").
     */
    void incStep();
    /**
     * Messages.
     */
    void actionMsg( String msg );
    void stepMsg  ( String msg );
    /**
     * Progress callback, indicate normal import/delete/run.
     */
    void accept ( RegistryObject regObj );
    /**
     * accept, warning and reject give the outcome for one object. The exception carries the
     * detail.
     */
    void accept ( RegistryObject regObj, ExportException exception );
    void warning( RegistryObject regObj, ExportException exception );
    void reject ( RegistryObject regObj, ExportException exception );
    /**
     * Progress callback, indicate normal import/delete/run for compound
     * object, which is given by a string description.
     */
    void accept ( String msg );
    void accept ( String msg, ExportException exception );
    void warning( String msg, ExportException exception );
    void reject ( String msg, ExportException exception );
    /**
     * Serious error not related to one registry object.
     */
    void error( ExportException exception );

    /**
     * Callback for unanticipated (programming) error.
     *
     * @param e the unanticipated exception.
     */
    void accept( Object e );
    void warning( Object e );
    void reject( Object e );
}
