package com.synenia.importexport;

import javax.xml.registry.infomodel.RegistryObject;

/**
 * A class to store a warning generated on an object during import.
 * 
 */
public class ImportWarning {

  /**
   * Both values are stored as given, without null checks. There are no setters, so a warning does
   * not change after construction.
   */
  private RegistryObject regObj;
  private com.synenia.jaxr.importexport.ExportException exception;
  
  /**
   * Create a warning.
   * @param regObj The registry object
   * @param exception The exception
   */
  public ImportWarning(RegistryObject regObj, com.synenia.jaxr.importexport.ExportException exception) {
    this.regObj = regObj;
    this.exception = exception;
  }
  
  public RegistryObject getRegObj() {
    return regObj;
  }
  
  public com.synenia.jaxr.importexport.ExportException getException() {
    return exception;
  }
  
}
