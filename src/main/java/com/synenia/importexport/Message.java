/*
 * Turns message codes into error text and wraps it in ExportException. Each getExportException
 * overload packs its one or two parameters into an array, if any, and passes them to a getErrMsg
 * variant, optionally chaining the causing exception. The text is looked up through ErrorMessage
 * in the stored locale. If the lookup throws a RuntimeException, the bare code is returned
 * instead, with any parameters appended.
 */
package com.synenia.importexport;

import com.softwareag.util.messages.ErrorMessage;

import java.util.Locale;

public class Message {

	public static final String MSG_IGNORED = "INMIEI0010";
	public static final String MSG_REPLACED = "INMIEI0011";
	public static final String MSG_CREATED = "INMIEI0012";
	public static final String MSG_IGNASSET = "INMIEI0070";
	public static final String MSG_IGNDOC = "INMIEI0024";
	public static final String MSG_OLDDOC= "INMIEI0023";
	
	/**
	 * May be null, in which case ErrorMessage is asked for its default-locale text.
	 */
	private Locale messageLocale;
	
	public Message(Locale messageLocale) {
		this.messageLocale = messageLocale;
	}
	
	public void setMessageLocale(Locale messageLocale) {
		this.messageLocale = messageLocale;
	}
	
	public Locale getMessageLocale() {
		return messageLocale;
	}
		
	public com.synenia.jaxr.importexport.ExportException getExportException(Exception e,String msgCode) {
		return new com.synenia.jaxr.importexport.ExportException(getErrMsg(msgCode),e);
	}
	
	public com.synenia.jaxr.importexport.ExportException getExportException(Exception e,String msgCode,Object para) {
		Object[] paras = new Object[]{para};
		return new com.synenia.jaxr.importexport.ExportException(getErrMsg(msgCode,paras),e);
	}
	
	public com.synenia.jaxr.importexport.ExportException getExportException(Exception e,String msgCode,Object para1,Object para2) {
		Object[] paras = new Object[]{para1,para2};
		return new com.synenia.jaxr.importexport.ExportException(getErrMsg(msgCode,paras),e);
	}
	
	public com.synenia.jaxr.importexport.ExportException getExportException(String msgCode,Object para) {
		Object[] paras = new Object[]{para};
		return new com.synenia.jaxr.importexport.ExportException(getErrMsg(msgCode,paras));
	}
	
	public com.synenia.jaxr.importexport.ExportException getExportException(String msgCode,Object para1,Object para2) {
		Object[] paras = new Object[]{para1,para2};
		return new com.synenia.jaxr.importexport.ExportException(getErrMsg(msgCode,paras));
	}

	public com.synenia.jaxr.importexport.ExportException getExportException(String msgCode) {
		return new com.synenia.jaxr.importexport.ExportException(getErrMsg(msgCode));
	}
	

	public String getErrMsg(String msgCode) {
		try {
			// The locale is read at every call, so setMessageLocale affects messages built
			// afterwards.
			if (getMessageLocale()!=null) {
				return new ErrorMessage(msgCode).getMessage(getMessageLocale());
			} else {
				return new ErrorMessage(msgCode).getMessage();
			}
		} catch (RuntimeException e) {
			// The fallback keeps the code visible: an unresolvable "INMIEI0010" comes back as
			// exactly "INMIEI0010".
			return msgCode;
		} 
	}

	private String getErrMsg(String msgCode,Object[] paras) {
		try {
			if (getMessageLocale()!=null) {
				return new ErrorMessage(msgCode,paras).getMessage(getMessageLocale());
			} else {
				return new ErrorMessage(msgCode,paras).getMessage();
			}
		} catch (RuntimeException e) {
			// Fallback text joins the code and each parameter with a single space: code
			// "INMIEI0011" with parameters "A" and "B" yields "INMIEI0011 A B".
			StringBuffer sb = new StringBuffer();
			for (int i=0;i<paras.length;i++) {
				sb.append(' ');
				sb.append(paras[i].toString());
			}
			return msgCode + sb.toString();
		}
	}

}
